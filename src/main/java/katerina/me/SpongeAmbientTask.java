/*
 * Runs on a timer to play ambient effects on stored wet and bouncy sponge blocks that have a
 * player nearby. Each stored key is parsed back into a block. A block is skipped unless it is
 * still a sponge, a player is within 20 blocks on every axis, and SpongeStorage still flags it for
 * the set being processed.
 */
package katerina.me;

import java.util.Iterator;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

public class SpongeAmbientTask implements Runnable {
    private final JavaPlugin plugin;

    public SpongeAmbientTask(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Each set runs in its own try, so an error during the wet pass does not skip the bouncy
        // pass.
        try {
            doAmbient(SpongeStorage.getWetBlockKeys(), true);
        } catch (Throwable ignored) {}
        try {
            doAmbient(SpongeStorage.getBouncyBlockKeys(), false);
        } catch (Throwable ignored) {}
    }

    private void doAmbient(Set<String> keys, boolean wet) {
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String k = it.next();
            Block b = blockFromKey(k);
            if (b == null || b.getType() != Material.SPONGE) continue;
            if (!SpongeEffects.hasNearbyPlayer(b, 20)) continue;
            if (wet) {
                if (!SpongeStorage.isWetBlock(b.getLocation())) continue;
                SpongeEffects.tryAmbientWet(b);
            } else {
                if (!SpongeStorage.isBouncyBlock(b.getLocation())) continue;
                SpongeEffects.tryAmbientBouncy(b);
            }
        }
    }

    /**
     * Keys have the form world:x:y:z, the same form key() builds elsewhere. For example,
     * "world:10:64:-5" gives block (10,64,-5) in the world named "world". A key with other than
     * four parts, an unknown world or a non-integer coordinate returns null, so a world name
     * containing ':' never resolves.
     */
    Block blockFromKey(String k) {
        try {
            String[] p = k.split(":");
            if (p.length != 4) return null;
            World w = plugin.getServer().getWorld(p[0]);
            if (w == null) return null;
            int x = Integer.parseInt(p[1]);
            int y = Integer.parseInt(p[2]);
            int z = Integer.parseInt(p[3]);
            return w.getBlockAt(x,y,z);
        } catch (Throwable t) {
            return null;
        }
    }
}
