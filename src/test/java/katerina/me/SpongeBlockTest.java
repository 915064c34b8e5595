/*
 * Exercises what happens to sponge blocks themselves: absorbing water when placed, drying in the
 * Nether, breaking into a marked drop, and how stored credits or flags decide the state of a newly
 * placed sponge. Each test builds its blocks by setting types and firing events through the
 * harness, then reads the outcome from the world and from SpongeStorage. Time passes only through
 * ticks, so the drying tests count scheduler ticks exactly.
 */
package katerina.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.Test;

public class SpongeBlockTest extends PluginHarness {

    @Test
    public void placingBesideWaterEmptiesTheCubeAndMakesTheSpongeWet() {
        // Water at (1,124,0) beside the sponge starts absorption; (5,119,-5) is five off on each
        // axis and goes, (6,124,0) is six off and stays, and (0,128,0) is within range but above
        // layer 127, so it stays too.
        world.getBlockAt(1, 124, 0).setType(Material.STATIONARY_WATER);
        world.getBlockAt(5, 119, -5).setType(Material.WATER);
        world.getBlockAt(0, 128, 0).setType(Material.WATER);
        world.getBlockAt(6, 124, 0).setType(Material.WATER);
        Block s = place(world, 0, 124, 0);
        assertTrue(wet(s));
        assertEquals(Material.AIR, world.getBlockAt(1, 124, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(5, 119, -5).getType());
        assertEquals("above layer 127", Material.WATER, world.getBlockAt(0, 128, 0).getType());
        assertEquals("outside the cube", Material.WATER, world.getBlockAt(6, 124, 0).getType());
    }

    @Test
    public void withNoWaterBesideNothingIsAbsorbedAndTheSpongeIsDry() {
        // Water two blocks east is not adjacent, so nothing is absorbed even though it lies within
        // the cube.
        world.getBlockAt(2, 64, 0).setType(Material.WATER);
        assertFalse(wet(place(world, 0, 64, 0)));
        assertEquals(Material.WATER, world.getBlockAt(2, 64, 0).getType());
    }

    @Test
    public void aWetSpongeInTheNetherDriesAfter100TicksWithFourPuffs() {
        Block s = wetSponge(nether);
        Block normal = wetSponge(world);
        // 99 ticks leave the sponge wet and the hundredth dries it, so drying lands exactly on
        // tick 100.
        ticks(99);
        assertTrue(wet(s));
        ticks(1);
        assertFalse(wet(s));
        // The extra 40 ticks let the puffs play out; only SMOKE in the nether is counted, so the
        // normal-world sponge adds nothing.
        ticks(40);
        assertEquals(4, effects(nether, Effect.SMOKE));
        assertTrue("only the Nether dries", wet(normal));
    }

    @Test
    public void puffsStopOnceTheBlockIsNoLongerASponge() {
        Block s = wetSponge(nether);
        // By tick 111 the sponge has dried; turning it to air then should cut the puffs short at
        // two of the four.
        ticks(111);
        s.setType(Material.AIR);
        ticks(40);
        assertEquals(2, effects(nether, Effect.SMOKE));
    }

    @Test
    public void breakingDropsOneMarkedSpongeAndClearsTheFlags() {
        Block s = wetSponge(world);
        BlockBreakEvent e = call(new BlockBreakEvent(s));
        assertTrue(e.isCancelled());
        assertEquals(Material.AIR, s.getType());
        // Index 1 is the drop because the player was added first at index 0; exactly two entities
        // means a single drop.
        Item drop = (Item) world.getEntities().get(1);
        assertEquals(2, world.getEntities().size());
        assertEquals(Material.SPONGE, drop.getItemStack().getType());
        assertEquals(1, drop.getItemStack().getAmount());
        assertTrue(SpongeStorage.isWetDrop(drop.getEntityId()));
        assertFalse(wet(s));
    }

    @Test
    public void bouncyWinsOverWetWhenBothFlagsAreSet() throws Exception {
        world.getBlockAt(0, 64, 0).setType(Material.SPONGE);
        // Both flags are written for the same block, so the restart loads a sponge that is wet and
        // bouncy at once.
        restart("WET|world|0|64|0\nBOUNCY|world|0|64|0\n");
        Item drop = breakAndFindDrop(world.getBlockAt(0, 64, 0));
        assertTrue(SpongeStorage.isBouncyDrop(drop.getEntityId()));
        assertFalse(SpongeStorage.isWetDrop(drop.getEntityId()));
        assertFalse(bouncy(world.getBlockAt(0, 64, 0)));
    }

    @Test
    public void aWetCreditMakesThePlacedSpongeWetWithoutAbsorbing() {
        world.getBlockAt(5, 64, 6).setType(Material.STATIONARY_WATER);
        // Breaking a wet sponge at (5,64,5) and picking up its drop gives alex one wet credit
        // before the Nether placement.
        pickup(breakAndFindDrop(place(world, 5, 64, 5)));
        nether.getBlockAt(1, 64, 0).setType(Material.STATIONARY_WATER);
        Block s = place(nether, 0, 64, 0);
        assertTrue(wet(s));
        // The water beside stays, showing the sponge turned wet from the credit rather than by
        // absorbing.
        assertEquals(Material.STATIONARY_WATER, nether.getBlockAt(1, 64, 0).getType());
        assertEquals(0, SpongeStorage.getWetInv("alex"));
        assertFalse("the credit is used up", wet(place(world, 9, 64, 9)));
        // A credited sponge in the Nether still dries after 100 ticks, like one that absorbed.
        ticks(100);
        assertFalse("the Nether dries it", wet(s));
    }

    @Test
    public void aBouncyCreditMakesThePlacedSpongeBouncyWithoutAbsorbing() throws Exception {
        // Loads one bouncy credit for alex from the state file instead of earning it in play.
        restart("BINV|alex|1\n");
        world.getBlockAt(1, 64, 0).setType(Material.STATIONARY_WATER);
        Block s = place(world, 0, 64, 0);
        assertTrue(bouncy(s) && !wet(s));
        assertEquals(Material.STATIONARY_WATER, world.getBlockAt(1, 64, 0).getType());
        assertEquals(0, SpongeStorage.getBouncyInv("alex"));
        assertFalse("the credit is used up", bouncy(place(world, 9, 64, 9)));
    }
}
