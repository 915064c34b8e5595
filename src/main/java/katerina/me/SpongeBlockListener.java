/*
 * Decides what a newly placed sponge becomes and turns broken sponges into tagged item drops. On
 * placement it checks, in order, a pending bouncy placement or bouncy credit, then a wet credit,
 * then contact with water. It records the resulting wet and bouncy flags in SpongeStorage by
 * location. Water contact clears all water in a cube around the sponge, and a wet sponge in the
 * Nether is scheduled to dry after a delay. On break, the normal drop is replaced by one sponge
 * item whose entity id is marked bouncy or wet, and the stored flags are cleared.
 */
package katerina.me;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class SpongeBlockListener extends BlockListener {
    private JavaPlugin plugin;
    /**
     * Half-width of the absorption cube. A value of 5 gives an 11×11×11 region centred on the
     * sponge.
     */
    private static final int RADIUS = 5;

    public SpongeBlockListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onBlockPlace(BlockPlaceEvent event) {
        Block placed = event.getBlockPlaced();
        if (placed.getType() != Material.SPONGE) return;
        Player p = event.getPlayer();

        // Water contact is read before any storage change, but it is only acted on in the
        // plain-sponge branch below.
        boolean touchingWater = isTouchingWater(placed);
        // A pending bouncy placement or a bouncy credit takes precedence over water absorption
        boolean pendingBouncy = false;
        // The checks run in a fixed order: a pending bouncy placement or a bouncy credit first, then
        // a wet credit, then plain water absorption. Only the first that applies takes effect.
        try { pendingBouncy = SpongeStorage.consumePendingBouncy(p.getName(), placed.getLocation()); } catch (Throwable ignored) {}
        Item slimeItem = findTouchingSlimeBall(placed);
        boolean creditBouncy = false;
        try { creditBouncy = SpongeStorage.consumeBouncyCredit(p.getName()); } catch (Throwable ignored) {}
        // A bouncy credit lowers the player's bouncy inventory count by one, as a wet credit does.
        if (creditBouncy) try { SpongeStorage.addBouncyInv(p.getName(), -1); } catch (Throwable ignored) {}

        // The bouncy and wet flags are kept exclusive: setting one clears the other at this
        // location.
        if (pendingBouncy || creditBouncy) {
            SpongeStorage.setBouncyBlock(placed.getLocation(), true);
            SpongeStorage.setWetBlock(placed.getLocation(), false);
            return;
        }

        // Placing a wet sponge item
        boolean placeAsWet = false;
        try { placeAsWet = SpongeStorage.consumeWetCredit(p.getName()); } catch (Throwable ignored) {}
        if (placeAsWet) {
            try { SpongeStorage.addWetInv(p.getName(), -1); } catch (Throwable ignored) {}
            SpongeStorage.setWetBlock(placed.getLocation(), true);
            SpongeStorage.setBouncyBlock(placed.getLocation(), false);
            // Sponges placed from a wet credit also dry after a delay when they are placed in the
            // Nether.
            tryDryInNetherLater(placed, p);
            return;
        }

        // Regular placed sponge
        SpongeStorage.setBouncyBlock(placed.getLocation(), false);
        if (touchingWater) {
            // The sponge counts as wet only if at least one water block was actually cleared.
            int removed = absorbWaterCube(placed, RADIUS);
            SpongeStorage.setWetBlock(placed.getLocation(), removed > 0);
            if (removed > 0) {
                tryDryInNetherLater(placed, p);
            }
        } else {
            SpongeStorage.setWetBlock(placed.getLocation(), false);
        }
    }

    @Override
    public void onBlockBreak(BlockBreakEvent event) {
        Block b = event.getBlock();
        if (b.getType() != Material.SPONGE) return;
        // Drop a SPONGE item and mark variant based on state
        boolean isBouncy = SpongeStorage.isBouncyBlock(b.getLocation());
        boolean isWet = SpongeStorage.isWetBlock(b.getLocation());
        // Cancelling the break and clearing the block here makes the item spawned below the only
        // drop, so its entity id can be tagged.
        event.setCancelled(true);
        b.setType(Material.AIR);
        ItemStack dropStack = new ItemStack(Material.SPONGE, 1);
        Item dropped = b.getWorld().dropItemNaturally(b.getLocation(), dropStack);
        if (dropped != null) {
            try {
                // Bouncy wins over wet when both flags are set. A plain sponge drop gets no mark.
                if (isBouncy) SpongeStorage.markBouncyDrop(dropped.getEntityId());
                else if (isWet) SpongeStorage.markWetDrop(dropped.getEntityId());
            } catch (Throwable ignored) {}
        }
        // Both flags are cleared after the drop is tagged, so a sponge placed here later starts
        // with neither flag.
        SpongeStorage.setBouncyBlock(b.getLocation(), false);
        SpongeStorage.setWetBlock(b.getLocation(), false);
    }

    /**
     * Scans every entity in the world for a dropped slime ball whose block position is within one
     * block of the sponge on each axis, a 3×3×3 region. Returns the first one found, or null if
     * there is none or the entity list cannot be read.
     */
    private Item findTouchingSlimeBall(Block block) {
        List entities;
        try {
            entities = block.getWorld().getEntities();
        } catch (Throwable t) {
            return null;
        }
        int bx = block.getX();
        int by = block.getY();
        int bz = block.getZ();
        for (int i = 0; i < entities.size(); i++) {
            Object obj = entities.get(i);
            if (!(obj instanceof Item)) continue;
            Item item = (Item)obj;
            ItemStack stack = item.getItemStack();
            if (stack == null || stack.getType() != Material.SLIME_BALL) continue;
            Location l = item.getLocation();
            if (Math.abs(l.getBlockX() - bx) <= 1 && Math.abs(l.getBlockY() - by) <= 1 && Math.abs(l.getBlockZ() - bz) <= 1) {
                return item;
            }
        }
        return null;
    }

    /**
     * Checks only the six face neighbours; water touching only at an edge or corner does not
     * count.
     */
    private boolean isTouchingWater(Block s) {
        if (isWater(s.getRelative(1,0,0).getType())) return true;
        if (isWater(s.getRelative(-1,0,0).getType())) return true;
        if (isWater(s.getRelative(0,1,0).getType())) return true;
        if (isWater(s.getRelative(0,-1,0).getType())) return true;
        if (isWater(s.getRelative(0,0,1).getType())) return true;
        if (isWater(s.getRelative(0,0,-1).getType())) return true;
        return false;
    }

    private boolean isWater(Material m) {
        // Both flowing and still water count.
        return m == Material.WATER || m == Material.STATIONARY_WATER;
    }

    /**
     * Clears every water block in the cube of side 2·radius+1 around the centre and returns how
     * many it cleared. With radius 5 that means checking up to 1331 blocks. Layers outside y 0 to
     * 127 are skipped, so no block outside that height range is requested.
     */
    private int absorbWaterCube(Block center, int radius) {
        World w = center.getWorld();
        int cx = center.getX();
        int cy = center.getY();
        int cz = center.getZ();
        int removed = 0;
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int y = cy - radius; y <= cy + radius; y++) {
                if (y < 0 || y > 127) continue;
                for (int z = cz - radius; z <= cz + radius; z++) {
                    Block bb = w.getBlockAt(x, y, z);
                    Material t = bb.getType();
                    if (t == Material.WATER || t == Material.STATIONARY_WATER) {
                        bb.setType(Material.AIR);
                        removed++;
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Uses the environment check first. If that call throws, any world whose lower-cased name
     * contains "nether" counts as a Nether world.
     */
    private boolean isNetherWorld(World w) {
        try {
            if (w.getEnvironment() == World.Environment.NETHER) return true;
            return false;
        } catch (Throwable t) {
            // Legacy fallback to name check
            String name = w.getName().toLowerCase();
            if (name.indexOf("nether") >= 0) return true;
            return false;
        }
    }

    /**
     * Does nothing outside the Nether. Otherwise, after 100 ticks the task reads the block again
     * and acts only if it is still a sponge, still wet and not bouncy. Only then is the wet flag
     * cleared and the smoke burst played.
     */
    private void tryDryInNetherLater(final Block sponge, final Player p) {
        try {
            if (!isNetherWorld(sponge.getWorld())) return;
        } catch (Throwable ignored) {
            return;
        }

        try {
            plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                @Override
                public void run() {
                    try {
                        // The block's type is read when the task runs, so a sponge broken or
                        // replaced during the delay is left alone.
                        if (sponge.getType() != Material.SPONGE) return;
                        if (!SpongeStorage.isWetBlock(sponge.getLocation())) return;
                        if (SpongeStorage.isBouncyBlock(sponge.getLocation())) return;
                        SpongeStorage.setWetBlock(sponge.getLocation(), false);
                        try { SpongeEffects.playDryBurst(plugin, sponge); } catch (Throwable ignored) {}
                    } catch (Throwable ignored) {}
                }
            }, 100L); // ~5 seconds
        } catch (Throwable ignored) {}
    }
}
