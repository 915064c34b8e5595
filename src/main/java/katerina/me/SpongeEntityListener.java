/*
 * Cancels fall damage for players who land on a wet or bouncy sponge, and drains a wet sponge
 * after repeated landings. Up to four blocks below the player's feet are searched for the first
 * sponge with a stored flag. A wet flag also feeds a per-player landing tracker held in three maps
 * keyed by player name. Two landings on the same wet sponge within the time window clear its wet
 * flag. Outside the Nether, they also place water in the air blocks one level up beside the
 * sponge.
 */
package katerina.me;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.plugin.java.JavaPlugin;

public class SpongeEntityListener extends EntityListener {
    /**
     * Together these three maps hold each player's last wet sponge key, landing count and time of
     * last landing; all three are removed together once a drain happens.
     */
    private final Map<String, String> lastWetKey = new HashMap<String, String>();
    private final Map<String, Integer> wetHits = new HashMap<String, Integer>();
    private final Map<String, Long> wetTime = new HashMap<String, Long>();

    public SpongeEntityListener(JavaPlugin plugin) {}

    @Override
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        Player p = (Player)event.getEntity();
        if (event.getDamage() <= 0) return;

        Block feet = p.getLocation().getBlock();
        // Scans dy from 1 to 4, so a sponge a few blocks below the player's location block still
        // matches. Sponges with neither flag are passed over and the scan continues lower.
        for (int dy = 1; dy <= 4; dy++) {
            Block b = feet.getRelative(0, -dy, 0);
            if (b.getType() != Material.SPONGE) continue;
            // Wet is checked before bouncy, so a block with both flags is treated as wet.
            if (SpongeStorage.isWetBlock(b.getLocation())) {
                try { event.setDamage(0); } catch (Throwable ignored) {}
                event.setCancelled(true);
                // Resetting fall distance as well as cancelling makes the next fall start from
                // zero.
                try { p.setFallDistance(0f); } catch (Throwable ignored) {}
                handleWetBounceDrain(p, b);
                return;
            } else if (SpongeStorage.isBouncyBlock(b.getLocation())) {
                try { event.setDamage(0); } catch (Throwable ignored) {}
                event.setCancelled(true);
                try { p.setFallDistance(0f); } catch (Throwable ignored) {}
                return;
            }
        }
    }

    private String key(Block b) { return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ(); }

    /**
     * A second landing on the same wet sponge within 2500 ms of the first dries it and, outside the
     * Nether, releases water, then clears the player's state. Landing on a different block, or
     * after the window, restarts the count at 1.
     */
    private void handleWetBounceDrain(Player p, Block sponge) {
        String pn = p.getName();
        String k = key(sponge);
        long now = System.currentTimeMillis();
        String lastK = lastWetKey.get(pn);
        Long lastT = wetTime.get(pn);
        // Trace: a landing on key K at t=0 stores K, time 0 and count 1. A second landing on K at
        // t=2000 passes the 2500 ms test, so the count becomes 2 and the sponge drains. A landing
        // at t=3000 instead falls to the else branch and restarts the count at 1.
        if (lastK != null && lastT != null && k.equals(lastK) && (now - lastT) <= 2500L) {
            int hits = 1;
            Integer cur = wetHits.get(pn);
            if (cur != null) hits = cur.intValue() + 1;
            wetHits.put(pn, hits);
            wetTime.put(pn, now);
            if (hits >= 2) {
                SpongeStorage.setWetBlock(sponge.getLocation(), false);
                // In the Nether the wet flag is still cleared, but no water is placed.
                if (sponge.getWorld().getEnvironment() != World.Environment.NETHER) spreadWaterAround(sponge);
                wetHits.remove(pn);
                wetTime.remove(pn);
                lastWetKey.remove(pn);
            }
        } else {
            lastWetKey.put(pn, k);
            wetTime.put(pn, now);
            wetHits.put(pn, 1);
        }
    }

    /**
     * Targets four blocks one level above the sponge, each offset by one along x or z.
     */
    private void spreadWaterAround(Block sponge) {
        int x = sponge.getX();
        int y = sponge.getY();
        int z = sponge.getZ();
        tryPlaceWater(sponge.getWorld().getBlockAt(x+1, y+1, z));
        tryPlaceWater(sponge.getWorld().getBlockAt(x-1, y+1, z));
        tryPlaceWater(sponge.getWorld().getBlockAt(x, y+1, z+1));
        tryPlaceWater(sponge.getWorld().getBlockAt(x, y+1, z-1));
    }

    private void tryPlaceWater(Block target) {
        // Only air is replaced, so any existing block, including water, is left as it is.
        if (target.getType() != Material.AIR) return;
        target.setType(Material.WATER);
    }
}
