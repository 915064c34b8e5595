/*
 * Covers a player's dealings with sponges: picking up marked drops, placing a bouncy sponge on a
 * clicked face, wringing a wet sponge with a bucket, drying one by jumping, and being launched by
 * a bouncy one. Bouncy placement takes two steps, a right-click with a durability 2 sponge on the
 * top face of (0,63,0) and then a place at (0,64,0). Some tests use real sleeps because the
 * windows checked here are in milliseconds, not ticks. Launch checks read the player's velocity
 * after a single move event.
 */
package katerina.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.util.Vector;
import org.junit.Test;

public class SpongePlayerTest extends PluginHarness {

    @Test
    public void pickingUpABouncyDropGivesABouncySponge() {
        Item drop = breakAndFindDrop(bouncySponge(world));
        // The pickup is expected to be cancelled and the drop removed, with a new durability 2
        // sponge in the first slot instead.
        assertTrue(pickup(drop).isCancelled());
        assertFalse(world.getEntities().contains(drop));
        ItemStack got = player.getInventory().getContents()[0];
        assertEquals(Material.SPONGE, got.getType());
        assertEquals(1, got.getAmount());
        assertEquals(2, got.getDurability());
    }

    @Test
    public void aBouncySpongeThatDoesNotFitIsDroppedAtThePlayer() {
        // 36 stacks of 64 grass leave no room, so the bouncy sponge must be dropped instead.
        for (int i = 0; i < 36; i++) player.getInventory().addItem(new ItemStack(Material.GRASS, 64));
        pickup(breakAndFindDrop(bouncySponge(world)));
        // The new drop should be at index 1 after the player, at y 65, the player's height, since
        // the stub drops exactly at the given location.
        Item dropped = (Item) world.getEntities().get(1);
        assertEquals(2, dropped.getItemStack().getDurability());
        assertEquals(65.0, dropped.getLocation().getY(), 0.0);
    }

    @Test
    public void pickingUpAWetDropGivesACreditAndOnlyOnce() {
        Item drop = breakAndFindDrop(wetSponge(world));
        assertFalse(pickup(drop).isCancelled());
        // Picking up the same drop twice checks the wet mark is used once, leaving a single
        // credit.
        assertFalse(pickup(drop).isCancelled());
        assertEquals(1, SpongeStorage.getWetInv("alex"));
    }

    @Test
    public void anUnmarkedSpongeDropIsLeftAlone() {
        PlayerPickupItemEvent e = pickup(breakAndFindDrop(place(world, 0, 64, 0)));
        assertFalse(e.isCancelled());
        assertEquals(0, SpongeStorage.getWetInv("alex"));
        // Nothing reaches the first slot, since only marked drops are given to the player here.
        assertNull(player.getInventory().getContents()[0]);
    }

    @Test
    public void aSpongePlacedOnTheClickedFaceIsBouncyAndAbsorbsNothing() {
        world.getBlockAt(1, 64, 0).setType(Material.STATIONARY_WATER);
        rightClick(world.getBlockAt(0, 63, 0), BlockFace.UP, sponge(2));
        // A sponge at (5,64,5) is not on the clicked face, so it stays plain, and the pending
        // click must still apply to (0,64,0).
        assertFalse("elsewhere", bouncy(place(world, 5, 64, 5)));
        Block s = place(world, 0, 64, 0);
        assertTrue(bouncy(s));
        assertFalse(wet(s));
        assertEquals(Material.STATIONARY_WATER, world.getBlockAt(1, 64, 0).getType());
    }

    @Test
    public void theDataByteAlsoMarksABouncySponge() {
        ItemStack hand = sponge(0);
        // Durability stays 0 and only the data byte is 2, so the data byte alone must be read as
        // the bouncy mark.
        hand.setData(new MaterialData(Material.SPONGE, (byte) 2));
        rightClick(world.getBlockAt(0, 63, 0), BlockFace.UP, hand);
        assertTrue(bouncy(place(world, 0, 64, 0)));
    }

    @Test
    public void aPendingBouncyPlacementExpiresAfter1200Ms() throws Exception {
        rightClick(world.getBlockAt(0, 63, 0), BlockFace.UP, sponge(2));
        // 1000 ms is inside the 1200 ms window; 1300 ms below is past it.
        Thread.sleep(1000);
        assertTrue(bouncy(place(world, 0, 64, 0)));
        rightClick(world.getBlockAt(0, 63, 0), BlockFace.UP, sponge(2));
        Thread.sleep(1300);
        assertFalse(bouncy(place(world, 0, 64, 0)));
    }

    @Test
    public void aBucketWringsAWetSpongeIntoAWaterBucket() {
        Block s = wetSponge(world);
        // The bucket use is cancelled, the sponge dried and the hand set to a water bucket; 40
        // ticks later four puffs are expected, as with Nether drying.
        PlayerInteractEvent e = rightClick(s, BlockFace.UP, new ItemStack(Material.BUCKET, 1));
        assertTrue(e.isCancelled());
        assertFalse(wet(s));
        assertEquals(Material.WATER_BUCKET, player.getItemInHand().getType());
        ticks(40);
        assertEquals(4, effects(world, Effect.SMOKE));
    }

    @Test
    public void inTheNetherTheBucketStaysEmpty() {
        Block s = wetSponge(nether);
        assertTrue(rightClick(s, BlockFace.UP, new ItemStack(Material.BUCKET, 1)).isCancelled());
        assertFalse(wet(s));
        assertEquals(Material.BUCKET, player.getItemInHand().getType());
    }

    @Test
    public void aBucketNeverDriesABouncySponge() throws Exception {
        world.getBlockAt(0, 64, 0).setType(Material.SPONGE);
        // Both flags for one block give a sponge that is wet yet bouncy, which the bucket must
        // leave as it is.
        restart("WET|world|0|64|0\nBOUNCY|world|0|64|0\n");
        Block s = world.getBlockAt(0, 64, 0);
        assertFalse(rightClick(s, BlockFace.UP, new ItemStack(Material.BUCKET, 1)).isCancelled());
        assertTrue(wet(s));
        assertEquals(Material.BUCKET, player.getItemInHand().getType());
    }

    @Test
    public void twoJumpsDryAWetSpongeAndSpillWater() {
        Block s = wetSponge(world);
        jump(world);
        assertTrue(wet(s));
        jump(world);
        assertFalse(wet(s));
        // Water is expected on all four sides of the block above the sponge, at y 65.
        for (BlockFace f : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
            assertEquals(Material.WATER, s.getRelative(0, 1, 0).getRelative(f).getType());
        }
        ticks(40);
        assertEquals(4, effects(world, Effect.SMOKE));
    }

    @Test
    public void twoJumpsInTheNetherSpillNoWater() {
        Block s = wetSponge(nether);
        jump(nether);
        jump(nether);
        assertFalse(wet(s));
        // (1,65,0) is east of the block above the sponge, where water goes in the normal world.
        assertEquals(Material.AIR, s.getRelative(1, 1, 0).getType());
    }

    @Test
    public void jumpsMoreThan2500MsApartStartTheCountAgain() throws Exception {
        Block s = wetSponge(world);
        jump(world);
        Thread.sleep(2600);
        jump(world);
        assertTrue(wet(s));
        Thread.sleep(2000);
        jump(world);
        assertFalse(wet(s));
    }

    @Test
    public void aBouncySpongeLaunchesAFallingPlayer() {
        bouncySponge(world);
        // Falling at -0.5 with fall distance 3; moving from 66 down to 65 lands on the sponge, so
        // only the vertical part should become 1.42 and the fall distance 0.
        player.setVelocity(new Vector(0.3, -0.5, 0.2));
        player.setFallDistance(3f);
        move(world, 66, 65);
        Vector v = player.getVelocity();
        assertEquals(0.3, v.getX(), 0.0);
        assertEquals(1.42, v.getY(), 0.0);
        assertEquals(0.2, v.getZ(), 0.0);
        assertEquals(0f, player.getFallDistance(), 0f);
    }

    @Test
    public void aSecondLaunchWithin350MsIsIgnored() throws Exception {
        bouncySponge(world);
        move(world, 66, 65);
        // Zeroing the velocity makes a second launch visible: at 200 ms it must stay 0, and at 400
        // ms, past 350, it is 1.42 again.
        player.setVelocity(new Vector(0, 0, 0));
        Thread.sleep(200);
        move(world, 66, 65);
        assertEquals(0.0, player.getVelocity().getY(), 0.0);
        Thread.sleep(200);
        move(world, 66, 65);
        assertEquals(1.42, player.getVelocity().getY(), 0.0);
    }

    @Test
    public void sneakingOrRisingPlayersAreNotLaunched() {
        bouncySponge(world);
        // From 64.5 up to 65 is a rise, not a landing.
        move(world, 64.5, 65);
        assertEquals("rising", 0.0, player.getVelocity().getY(), 0.0);
        player.setSneaking(true);
        move(world, 66, 65);
        assertEquals("sneaking", 0.0, player.getVelocity().getY(), 0.0);
    }
}
