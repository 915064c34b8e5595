/*
 * Static helpers for visual and sound cues on sponge blocks, plus a test for whether a player is
 * nearby. An ambient cue must pass a random roll and then a per-block cooldown before a step-sound
 * effect plays above the block. The cooldown is kept in lastAmbient, keyed by world:x:y:z.
 * playDryBurst schedules four smoke puffs ten ticks apart, and each is skipped if the block is no
 * longer a sponge.
 */
package katerina.me;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SpongeEffects {
    private static final Random RNG = new Random();
    /**
     * Holds the time in milliseconds of the last ambient cue for each block key; entries are only
     * added or updated in this class.
     */
    private static final Map<String, Long> lastAmbient = new HashMap<String, Long>();

    private static String key(Block b) {
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    // --- In-world ambient effect helpers ---
    public static void tryAmbientWet(Block b) {
        // roughly 25% per check
        if (RNG.nextInt(4) != 0) return;
        if (!cooldownOk(b, 550L)) return; // ~0.55 seconds
        Location loc = b.getLocation().clone();
        // The offsets move the point to the centre of the block's top face.
        loc.setX(loc.getX() + 0.5);
        loc.setY(loc.getY() + 1.0);
        loc.setZ(loc.getZ() + 0.5);
        try {
            // Block step effect as a subtle cue
            b.getWorld().playEffect(loc, Effect.STEP_SOUND, Material.LAPIS_BLOCK.getId());
        } catch (Throwable ignored) {}
    }

    public static void tryAmbientBouncy(Block b) {
        // roughly ~8% per check
        if (RNG.nextInt(12) != 0) return;
        if (!cooldownOk(b, 800L)) return;
        Location loc = b.getLocation().clone();
        loc.setX(loc.getX() + 0.5);
        // At 0.85 the bouncy cue sits a little below the top face, while the wet cue sits at 1.0.
        loc.setY(loc.getY() + 0.85);
        loc.setZ(loc.getZ() + 0.5);
        try {
            b.getWorld().playEffect(loc, Effect.STEP_SOUND, Material.LEAVES.getId());
        } catch (Throwable t) {
            // If the leaves effect throws, the same cue is tried with grass instead.
            try { b.getWorld().playEffect(loc, Effect.STEP_SOUND, Material.GRASS.getId()); } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns false if the last cue for this block was less than ms milliseconds ago. Otherwise it
     * records now and returns true, so passing the check also starts the next cooldown. For
     * example, with 550 ms, a cue at t=1000 blocks further cues up to t=1549, and t=1550 passes.
     */
    private static boolean cooldownOk(Block b, long ms) {
        String k = key(b);
        long now = System.currentTimeMillis();
        Long last = lastAmbient.get(k);
        if (last != null && (now - last) < ms) return false;
        lastAmbient.put(k, now);
        return true;
    }

    public static void playDryBurst(JavaPlugin plugin, final Block spongeBlock) {
        if (plugin == null || spongeBlock == null) return;
        for (int i = 0; i < 4; i++) {
            final int delay = i * 10; // 0, 10, 20, 30 ticks
            try {
                plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (spongeBlock.getType() != Material.SPONGE) return;
                            Location loc = spongeBlock.getLocation().clone();
                            loc.setY(loc.getY() + 1.0);
                            try { spongeBlock.getWorld().playEffect(loc, Effect.SMOKE, 0); } catch (Throwable ignored) {}
                        } catch (Throwable ignored) {}
                    }
                }, delay);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * A cube test, not a sphere: a player counts if each block coordinate differs by at most
     * radius. Only players in the block's own world are checked, and any error gives false.
     */
    public static boolean hasNearbyPlayer(Block b, int radius) {
        try {
            World w = b.getWorld();
            List<Player> players = w.getPlayers();
            int bx = b.getX();
            int by = b.getY();
            int bz = b.getZ();
            for (int i = 0; i < players.size(); i++) {
                Player p = players.get(i);
                Location l = p.getLocation();
                if (l == null) continue;
                if (Math.abs(l.getBlockX() - bx) <= radius && Math.abs(l.getBlockY() - by) <= radius && Math.abs(l.getBlockZ() - bz) <= radius) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }
}
