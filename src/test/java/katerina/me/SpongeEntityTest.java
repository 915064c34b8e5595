/*
 * Tests how fall damage meets sponges: a bouncy sponge up to four blocks below cancels a player's
 * fall damage and clears the fall distance, while mobs, other causes and greater heights are left
 * alone, and landings on a wet sponge dry it. The fall helper sets a fall distance of 6 and fires
 * a FALL damage event of 4 for the entity where it stands.
 */
package katerina.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.Test;

public class SpongeEntityTest extends PluginHarness {

    private EntityDamageEvent fall(Entity who) {
        who.setFallDistance(6f);
        return call(new EntityDamageEvent(who, DamageCause.FALL, 4));
    }

    @Test
    public void aBouncySpongeBelowSoftensAPlayersFall() {
        // The bouncy sponge is at (0,61,0) and the player at y 65, four above it, which should
        // still count.
        rightClick(world.getBlockAt(0, 60, 0), BlockFace.UP, sponge(2));
        place(world, 0, 61, 0);
        EntityDamageEvent e = fall(player);
        assertTrue(e.isCancelled());
        assertEquals(0f, player.getFallDistance(), 0f);
    }

    @Test
    public void onlyFallDamageToPlayersWithASpongeWithinFourBlocksIsSoftened() {
        bouncySponge(world);
        LivingEntity mob = world.addEntity(new LivingEntity(new Location(world, 0.5, 65, 0.5)));
        assertFalse("a mob", fall(mob).isCancelled());
        assertFalse("another cause", call(new EntityDamageEvent(player, DamageCause.ENTITY_ATTACK, 4)).isCancelled());
        // At y 69 the sponge at (0,64,0) is five below, one past the range.
        player.teleport(new Location(world, 0.5, 69, 0.5));
        assertFalse("five blocks below", fall(player).isCancelled());
    }

    @Test
    public void twoLandingsOnAWetSpongeDryItAndSpillWater() {
        Block s = wetSponge(world);
        assertTrue(fall(player).isCancelled());
        assertTrue(wet(s));
        fall(player);
        assertFalse(wet(s));
        // Once dried, water is expected beside the block above the sponge, such as (0,65,1) and
        // (-1,65,0).
        assertEquals(Material.WATER, world.getBlockAt(0, 65, 1).getType());
        assertEquals(Material.WATER, world.getBlockAt(-1, 65, 0).getType());
    }

    @Test
    public void landingsMoreThan2500MsApartStartTheCountAgain() throws Exception {
        Block s = wetSponge(world);
        fall(player);
        // 2600 ms is past the 2500 ms window, so the next landing starts a new count and the
        // sponge stays wet; the third, 2000 ms later, completes that new pair.
        Thread.sleep(2600);
        fall(player);
        assertTrue(wet(s));
        Thread.sleep(2000);
        fall(player);
        assertFalse(wet(s));
    }
}
