/*
 * Adds special behaviour for sponges: picking up marked sponge drops, movement over wet and bouncy
 * sponge blocks, and right-clicking sponge blocks while holding a sponge or a bucket. Block and
 * drop markings live in SpongeStorage's static collections, which this listener reads and updates,
 * while per-player jump and bounce timing stays in its own maps keyed by player name. On each
 * move, a jump off a wet sponge is counted by handleWetTwoJumps, which dries the block on the
 * second quick jump and, outside the Nether, places water beside it. A level or downward move onto
 * a bouncy sponge launches the player upward.
 */
package katerina.me;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class SpongePlayerListener extends PlayerListener {

  private final JavaPlugin plugin;

  /**
   * Time in milliseconds of each player's last launch, used for the 350 ms bounce cooldown.
   */
  private final Map<String, Long> lastBounce = new HashMap<String, Long>();
  
  /**
   * Grounded state from the previous move; a missing entry reads as not grounded, so a player's
   * first recorded move can never count as a jump start.
   */
  private final Map<String, Boolean> lastGrounded = new HashMap<String, Boolean>();

  /**
   * These three maps track, per player, the key of the wet sponge last jumped from, how many jumps
   * were counted on it and when the latest one happened.
   */
  private final Map<String, String> wetLastBlock = new HashMap<String, String>();
  private final Map<String, Integer> wetCount   = new HashMap<String, Integer>();
  private final Map<String, Long>    wetTimer   = new HashMap<String, Long>();

  public SpongePlayerListener(JavaPlugin plugin) { this.plugin = plugin; }

  // ---- pickup of marked sponge drops ----
  public void onPlayerPickupItem(PlayerPickupItemEvent event) {
    Item item = event.getItem(); if (item == null) return;
    ItemStack stack = item.getItemStack(); if (stack == null) return;
    if (stack.getType() != Material.SPONGE) return;

    int eid;
    // If the entity id cannot be read, the handler returns and the pickup goes ahead unchanged.
    try { eid = item.getEntityId(); } catch (Throwable t) { return; }

    Player p = event.getPlayer();

    // A marked bouncy drop is swapped out: the pickup is cancelled, the entity removed and a fresh
    // one-sponge stack carrying the bouncy durability is given instead.
    if (SpongeStorage.isBouncyDrop(eid)) {
      SpongeStorage.unmarkBouncyDrop(eid);
      try { event.setCancelled(true); } catch (Throwable ignored) {}
      try { item.remove(); } catch (Throwable ignored) {}
      ItemStack give = new ItemStack(Material.SPONGE, 1); give.setDurability(SpongeStorage.ITEM_BOUNCY);
      try {
        // addItem returns the stacks that did not fit; only the first leftover is dropped at the
        // player's location.
        HashMap<Integer, ItemStack> left = p.getInventory().addItem(give);
        if (left != null && !left.isEmpty()) {
          // drop whatever did not fit into the inventory
          Object  obj    = left.values().iterator().next();
          if (obj instanceof ItemStack) p.getWorld().dropItemNaturally(p.getLocation(), (ItemStack) obj);
          else p.getWorld().dropItemNaturally(p.getLocation(), give);
        }
      } catch (Throwable t) {
        // If adding to the inventory throws, the whole sponge is dropped at the player's feet.
        try { p.getWorld().dropItemNaturally(p.getLocation(), give); } catch (Throwable ignored) {}
      }
      return;
    }

    // A wet drop is not cancelled; the player keeps the item and gains one wet credit and one
    // inventory count, which save writes out as a WINV line.
    if (SpongeStorage.isWetDrop(eid)) {
      SpongeStorage.unmarkWetDrop(eid);
      SpongeStorage.addWetCredit(p.getName(), 1);
	  try { SpongeStorage.addWetInv(p.getName(), 1); } catch (Throwable ignored) {}
      return;
    }
  }

  // ---- movement: wet sponge jump counting and bouncy sponge launch ----
  public void onPlayerMove(PlayerMoveEvent event) {
    Player p = event.getPlayer();
    Location to = event.getTo();
    Location from = event.getFrom();
    if (to == null || from == null) return;
    // establish previous grounded state
    Block below = to.getWorld().getBlockAt(to.getBlockX(), to.getBlockY() - 1, to.getBlockZ());
    // Only air and water count as not grounded, so every other block type below the destination
    // counts as ground.
    boolean groundedNow = isGroundBlock(below);
    Boolean prev = lastGrounded.get(p.getName());
    boolean groundedPrev = (prev != null && prev.booleanValue());
    // update last state after capturing previous
    lastGrounded.put(p.getName(), Boolean.valueOf(groundedNow));

    // detect a jump start approx: was grounded and now airborne and moving up
    boolean airborneStart = (groundedPrev && !groundedNow && to.getY() > from.getY());

    // if jumping off a WET sponge, increment jump counter
    if (airborneStart) {
      // The floor is taken from the starting location, because the destination is already in the
      // air.
      Block floor = from.getWorld().getBlockAt(from.getBlockX(), from.getBlockY() - 1, from.getBlockZ());
      if (floor.getType() == Material.SPONGE && SpongeStorage.isWetBlock(floor.getLocation()) && !SpongeStorage.isBouncyBlock(floor.getLocation())) {
        handleWetTwoJumps(p, floor);
      }
    }

    // quick guards
    boolean sneaking=false; try { sneaking=p.isSneaking(); } catch (Throwable ignored) {}
    // Only level or downward moves by a player who is not sneaking can launch, so the upward
    // flight after a bounce cannot retrigger it.
    if (sneaking) return; if (to.getY() > from.getY()) return;

    Block under = to.getBlock().getRelative(0,-1,0);
    if (under.getType()!=Material.SPONGE) return;
    if (!SpongeStorage.isBouncyBlock(under.getLocation())) return;

    long now=System.currentTimeMillis(); Long last=lastBounce.get(p.getName());
    // The timestamp is updated only when a bounce passes; for example, a bounce at 1000 ms blocks
    // a move at 1200 ms (200 < 350) but allows one at 1400 ms.
    if (last!=null && (now-last)<350L) return; lastBounce.put(p.getName(), Long.valueOf(now));

    try {
      // Horizontal velocity is kept and only the vertical part is replaced with 1.42; accumulated
      // fall distance is cleared at the same time.
      Vector v = p.getVelocity(); if (v==null) v=new Vector(0,0,0); v.setY(1.42); p.setVelocity(v);
      try { p.setFallDistance(0f);} catch (Throwable ignored) {}
    } catch (Throwable failVelocity) {
      // If setting velocity fails, the player is teleported 8 blocks straight up instead.
      Location up = p.getLocation().clone(); up.setY(up.getY()+8.0); p.teleport(up);
      try { p.setFallDistance(0f);} catch (Throwable ignored) {}
    }
  }

  // ---- place/dry logic ----
  public void onPlayerInteract(PlayerInteractEvent event) {
    // Remember where a bouncy sponge is about to be placed
    try {
      // This first block only records a pending placement and never returns, so the bucket
      // handling below still runs for the same click.
      if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
        Player p = event.getPlayer();
        ItemStack inHand = p.getItemInHand();
        if (inHand != null && inHand.getType() == Material.SPONGE) {
          boolean bouncy=false;
          short durability = inHand.getDurability();
          if (durability == SpongeStorage.ITEM_BOUNCY) bouncy = true;
          // The held sponge counts as bouncy if either its durability or its material data byte
          // equals ITEM_BOUNCY.
          try { byte dataByte = inHand.getData() != null ? inHand.getData().getData() : 0; if (!bouncy && dataByte == SpongeStorage.ITEM_BOUNCY) bouncy = true; } catch (Throwable ignored) {}
          if (bouncy) {
            Block clicked = event.getClickedBlock();
            if (clicked != null) {
              BlockFace face = event.getBlockFace();
              // The target is the cell next to the clicked face, where a placed block would land;
              // SpongeStorage.consumePendingBouncy later compares against this cell within 1200
              // ms.
              Block target = clicked.getRelative(face);
              SpongeStorage.setPendingBouncy(p.getName(), target.getLocation());
            }
          }
        }
      }
    } catch (Throwable ignored) {}

    if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
    Block b = event.getClickedBlock(); if (b==null) return; if (b.getType()!=Material.SPONGE) return;
    Player p = event.getPlayer(); ItemStack inHand=p.getItemInHand(); if (inHand==null) return;

    if (inHand.getType()==Material.BUCKET) {
      // Bouncy sponges should never dry
      if (SpongeStorage.isBouncyBlock(b.getLocation())) return;
      // Only a wet sponge reacts to the bucket; on a plain sponge nothing happens and the event is
      // not cancelled.
      if (SpongeStorage.isWetBlock(b.getLocation())) {
        SpongeStorage.setWetBlock(b.getLocation(), false);
		SpongeEffects.playDryBurst(plugin, b);

		// In the Nether the sponge still dries, but the event is cancelled and the held bucket
		// stays empty.
		if (isNetherWorld(b.getWorld())) {
          event.setCancelled(true);
          return;
        } else {
          // Outside the Nether the bucket fills with water
          p.setItemInHand(new ItemStack(Material.WATER_BUCKET, 1));
          event.setCancelled(true);
          return;
        }
      }
	}
  }

  private boolean isGroundBlock(Block b) {
    Material t = b.getType();
    if (t == Material.AIR) return false;
    if (t == Material.WATER) return false;
    if (t == Material.STATIONARY_WATER) return false;
    return true;
  }

  /**
   * Produces the same "world:x:y:z" form as SpongeStorage's own key, though the two are never
   * compared here.
   */
  private String blockKey(Block b) {
    return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
  }

  private void handleWetTwoJumps(Player p, Block wet) {
    String pn = p.getName();
    String key = blockKey(wet);
    long now = System.currentTimeMillis();
    String last = wetLastBlock.get(pn);
    Long t = wetTimer.get(pn);
    // The count restarts at 1 when there is no earlier jump, the block differs or more than 2500
    // ms passed; for example, jumps at 0 ms and 2000 ms on one block reach 2, while 0 ms and 3000
    // ms restart.
    if (last == null || t == null || !key.equals(last) || (now - t.longValue()) > 2500L) {
      wetLastBlock.put(pn, key);
      wetTimer.put(pn, Long.valueOf(now));
      wetCount.put(pn, Integer.valueOf(1));
      return;
    } else {
      int c = 1; Integer ci = wetCount.get(pn); if (ci != null) c = ci.intValue() + 1; wetCount.put(pn, Integer.valueOf(c));
      wetTimer.put(pn, Long.valueOf(now));
      // Once dried, the block fails the wet check in onPlayerMove, so later jumps on it stop
      // reaching this method.
      if (c >= 2) {
        // trigger dry transition
        SpongeStorage.setWetBlock(wet.getLocation(), false);
		SpongeEffects.playDryBurst(plugin, wet);
        if (!isNetherWorld(wet.getWorld())) {
          spreadWaterAround(wet);
        }
      }
      return;
    }
  }

  // Places water on the four sides one block above the sponge
  private void spreadWaterAround(Block center) {
    // Targets the four horizontal neighbours one level above the sponge, not the cell directly on
    // top.
    int cx = center.getX(), cy = center.getY(), cz = center.getZ();
    Block[] spots = new Block[] {
      center.getWorld().getBlockAt(cx + 1, cy + 1, cz),
      center.getWorld().getBlockAt(cx - 1, cy + 1, cz),
      center.getWorld().getBlockAt(cx, cy + 1, cz + 1),
      center.getWorld().getBlockAt(cx, cy + 1, cz - 1)
    };
    for (Block s : spots) {
      tryPlaceWater(s);
    }
  }

  private void tryPlaceWater(Block b) {
    // Only air cells are filled, so existing blocks and liquids are left as they are.
    if (b.getType() != Material.AIR) return;
    b.setType(Material.WATER);
  }

  /**
   * Uses the world environment, and falls back to a case-insensitive "nether" name check if
   * reading the environment throws.
   */
  private boolean isNetherWorld(World w) {
    try {
      if (w.getEnvironment() == World.Environment.NETHER) return true;
      return false;
    } catch (Throwable t) {
      String n = w.getName().toLowerCase();
      if (n.indexOf("nether") >= 0) return true;
      return false;
    }
  }
}
