/*
 * Drives the plugin's repeating tasks by ticking the scheduler: ambient step sounds for wet and
 * bouncy sponges near a player, and the mob trap that launches mobs standing on bouncy sponges and
 * forgets stored sponges that are gone. The long tick counts leave room for cooldown-limited
 * playing, and the tests then count or inspect the STEP_SOUND effects recorded in the world.
 */
package katerina.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;
import org.junit.Test;

public class SpongeTasksTest extends PluginHarness {

    private List<World.PlayedEffect> steps() {
        return world.getPlayedEffects().stream().filter(e -> e.effect() == Effect.STEP_SOUND).collect(Collectors.toList());
    }

    @Test
    public void aWetSpongeNearAPlayerPlaysLapisStepsAtMostOncePerCooldown() {
        world.getBlockAt(10, 64, 11).setType(Material.STATIONARY_WATER);
        place(world, 10, 64, 10);
        // 2400 ticks give the sound room to play, yet only one step is expected, with the lapis
        // block id as data and y 65, one above the sponge.
        ticks(40 * 60);
        List<World.PlayedEffect> steps = steps();
        assertEquals(1, steps.size());
        assertEquals(Material.LAPIS_BLOCK.getId(), steps.get(0).data());
        assertEquals(65.0, steps.get(0).location().getY(), 0.0);
    }

    @Test
    public void aBouncySpongeNearAPlayerPlaysLeafSteps() {
        rightClick(world.getBlockAt(12, 63, 12), BlockFace.UP, sponge(2));
        place(world, 12, 64, 12);
        ticks(40 * 200);
        List<World.PlayedEffect> steps = steps();
        assertEquals(1, steps.size());
        assertEquals(Material.LEAVES.getId(), steps.get(0).data());
        // A leaf step plays at 64.85, just under the sponge's top, unlike the wet one at 65.
        assertEquals(64.85, steps.get(0).location().getY(), 1e-9);
    }

    @Test
    public void aSpongeWithNoPlayerWithin20BlocksPlaysNothing() {
        // The player is at (0.5,65,0.5), so this sponge is 20.5 blocks away along x alone, just
        // past 20.
        world.getBlockAt(21, 64, 1).setType(Material.STATIONARY_WATER);
        place(world, 21, 64, 0);
        ticks(40 * 60);
        assertTrue(steps().isEmpty());
    }

    @Test
    public void theMobTrapLaunchesMobsOnBouncySpongesOnly() {
        bouncySponge(world);
        LivingEntity on = world.addEntity(new LivingEntity(new Location(world, 0.5, 65, 0.5)));
        LivingEntity beside = world.addEntity(new LivingEntity(new Location(world, 1.5, 65, 0.5)));
        on.setVelocity(new Vector(0.2, 0, 0));
        on.setFallDistance(3f);
        ticks(20);
        assertEquals(1.42, on.getVelocity().getY(), 0.0);
        assertEquals(0.2, on.getVelocity().getX(), 0.0);
        // Unlike a launched player, the mob keeps its fall distance of 3.
        assertEquals("fall damage still comes", 3f, on.getFallDistance(), 0f);
        assertEquals(0.0, beside.getVelocity().getY(), 0.0);
        assertEquals("players are not trapped", 0.0, player.getVelocity().getY(), 0.0);
    }

    @Test
    public void theMobTrapForgetsABouncySpongeThatIsGone() {
        Block s = bouncySponge(world);
        s.setType(Material.AIR);
        ticks(20);
        // Keys take the form world:x:y:z, so world:0:64:0 is the sponge at (0,64,0).
        assertFalse(SpongeStorage.getBouncyBlockKeys().contains("world:0:64:0"));
    }
}
