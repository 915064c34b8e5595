package katerina.me;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * This task launches mobs standing on stored bouncy sponges. Their fall distance is kept, so a mob
 * takes fall damage when it lands, while players are left to SpongePlayerListener. Stored keys
 * whose block is gone, or no longer a sponge, are removed.
 */
public class SpongeMobTrapTask implements Runnable {
    private final SpongeAmbientTask keyReader;

    public SpongeMobTrapTask(JavaPlugin plugin) {
        this.keyReader = new SpongeAmbientTask(plugin);
    }

    @Override
    public void run() {
        try {
            Iterator<String> it = SpongeStorage.getBouncyBlockKeys().iterator();
            while (it.hasNext()) {
                String k = it.next();
                Block b = keyReader.blockFromKey(k);
                if (b == null || b.getType() != Material.SPONGE) {
                    SpongeStorage.removeBouncyKeyString(k);
                    continue;
                }
                launchMobsOn(b);
            }
        } catch (Throwable ignored) {}
    }

    private void launchMobsOn(Block sponge) {
        List entities = sponge.getWorld().getEntities();
        for (int i = 0; i < entities.size(); i++) {
            Object obj = entities.get(i);
            if (!(obj instanceof LivingEntity) || obj instanceof Player) continue;
            LivingEntity mob = (LivingEntity)obj;
            Location l = mob.getLocation();
            if (l.getBlockX() != sponge.getX() || l.getBlockY() != sponge.getY() + 1 || l.getBlockZ() != sponge.getZ()) continue;
            // Horizontal velocity is kept and only the vertical part becomes 1.42, as for players.
            Vector v = mob.getVelocity(); v.setY(1.42); mob.setVelocity(v);
        }
    }
}
