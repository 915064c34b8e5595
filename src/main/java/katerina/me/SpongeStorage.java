/*
 * Keeps all sponge state in static collections shared across the plugin: world-qualified keys of
 * wet and bouncy sponge blocks, entity ids of marked dropped sponge items, per-player credits,
 * pending bouncy placements and per-player inventory counts. Block keys take the form
 * "world:x:y:z" from key(). save writes block markings and inventory counts to a pipe-separated
 * text file in the plugin's data folder, and load clears everything and rebuilds from that file.
 * Drop ids, credits and pending placements are not written, so after load they start empty until
 * restoreCreditsFromInventoryCounts rebuilds credits from the counts.
 */
package katerina.me;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

public class SpongeStorage {

  // Sponge itemstack data values under SPONGE id
  public static final short ITEM_DRY = 0;
  /**
   * The listener compares both item durability and the material data byte against these values.
   */
  public static final short ITEM_WET = 1;
  public static final short ITEM_BOUNCY = 2;

  // ----- WET -----
  private static final Set<String> wetBlocks = new HashSet<String>();
  /**
   * Entity ids of dropped sponge items; an id is unmarked when the item is picked up.
   */
  private static final Set<Integer> wetDropItemIds = new HashSet<Integer>();
  /**
   * Per-player credit balances; a missing entry reads as zero.
   */
  private static final Map<String, Integer> wetCredits = new HashMap<String, Integer>();

  // ----- BOUNCY -----
  private static final Set<String> bouncyBlocks = new HashSet<String>();
  /**
   * Bouncy counterparts of the wet collections above, with the same rules.
   */
  private static final Set<Integer> bouncyDropItemIds = new HashSet<Integer>();
  private static final Map<String, Integer> bouncyCredits = new HashMap<String, Integer>();

  // ----- Pending bouncy placement -----
  private static final Map<String, String> pendingBouncyPlace = new HashMap<String, String>();
  /**
   * Time each player's pending placement was recorded, read to expire it after 1200 ms.
   */
  private static final Map<String, Long>   pendingBouncyTime  = new HashMap<String, Long>();
  // ----- Inventory counts (used to restore credits) -----
  private static final Map<String, Integer> wetInvCount = new HashMap<String, Integer>();
  /**
   * Per-player counts that are saved to disk and, unlike credits, survive a reload.
   */
  private static final Map<String, Integer> bouncyInvCount = new HashMap<String, Integer>();

  /**
   * Coordinates come from getBlockX/Y/Z, so any location inside a block maps to the same key.
   */
  private static String key(Location loc) {
    return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
  }

  // Copies of the stored bouncy keys
  public static Set<String> getBouncyBlockKeys() { return new HashSet<String>(bouncyBlocks); }
  /**
   * Takes a raw key string, for callers that hold keys returned by getBouncyBlockKeys.
   */
  public static void removeBouncyKeyString(String k) { bouncyBlocks.remove(k); }

  // Copies of the stored wet keys
  public static Set<String> getWetBlockKeys() { return new HashSet<String>(wetBlocks); }

  // wet block
  public static void setWetBlock(Location loc, boolean wet) {
    // Set semantics make repeated marking harmless, and unmarking an unmarked block does nothing.
    if (wet) wetBlocks.add(key(loc)); else wetBlocks.remove(key(loc));
  }
  public static boolean isWetBlock(Location loc) { return wetBlocks.contains(key(loc)); }

  // wet drop
  public static void markWetDrop(int entityId) { wetDropItemIds.add(Integer.valueOf(entityId)); }
  public static boolean isWetDrop(int entityId) { return wetDropItemIds.contains(Integer.valueOf(entityId)); }
  public static void unmarkWetDrop(int entityId) { wetDropItemIds.remove(Integer.valueOf(entityId)); }
  public static void addWetCredit(String playerName, int amount) {
    // No bounds are applied, so a negative amount lowers the balance and can take it below zero.
    Integer cur = wetCredits.get(playerName); int now = (cur == null ? 0 : cur.intValue()) + amount;
    wetCredits.put(playerName, Integer.valueOf(now));
  }
  public static boolean consumeWetCredit(String playerName) {
    Integer cur = wetCredits.get(playerName); int c = (cur == null ? 0 : cur.intValue());
    // Returns false without change when the balance is zero or less; otherwise spends one credit.
    if (c <= 0) return false; wetCredits.put(playerName, Integer.valueOf(c - 1)); return true;
  }

  // bouncy block
  public static void setBouncyBlock(Location loc, boolean bouncy) {
    if (bouncy) bouncyBlocks.add(key(loc)); else bouncyBlocks.remove(key(loc));
  }
  public static boolean isBouncyBlock(Location loc) { return bouncyBlocks.contains(key(loc)); }

  // bouncy drop
  public static void markBouncyDrop(int entityId) { bouncyDropItemIds.add(Integer.valueOf(entityId)); }
  public static boolean isBouncyDrop(int entityId) { return bouncyDropItemIds.contains(Integer.valueOf(entityId)); }
  public static void unmarkBouncyDrop(int entityId) { bouncyDropItemIds.remove(Integer.valueOf(entityId)); }
  public static void addBouncyCredit(String playerName, int amount) {
    Integer cur = bouncyCredits.get(playerName); int now = (cur == null ? 0 : cur.intValue()) + amount;
    bouncyCredits.put(playerName, Integer.valueOf(now));
  }
  public static boolean consumeBouncyCredit(String playerName) {
    Integer cur = bouncyCredits.get(playerName); int c = (cur == null ? 0 : cur.intValue());
    if (c <= 0) return false; bouncyCredits.put(playerName, Integer.valueOf(c - 1)); return true;
  }

  // pending bouncy placement
  public static void setPendingBouncy(String playerName, Location placeLoc) {
    // One pending placement per player; a new right-click replaces the earlier one and restarts
    // its timer.
    pendingBouncyPlace.put(playerName, key(placeLoc));
    pendingBouncyTime.put(playerName, Long.valueOf(System.currentTimeMillis()));
  }
  public static boolean consumePendingBouncy(String playerName, Location placedOn) {
    String want = pendingBouncyPlace.get(playerName); if (want == null) return false;
    Long t = pendingBouncyTime.get(playerName); long setAt = (t == null ? 0L : t.longValue());
    // An entry older than 1200 ms is discarded and fails; a missing timestamp counts as time zero,
    // so it is treated as expired.
    if (System.currentTimeMillis() - setAt > 1200L) { pendingBouncyPlace.remove(playerName); pendingBouncyTime.remove(playerName); return false; }
    String got = key(placedOn);
    // A different location fails but leaves the entry in place, so a later matching placement
    // within the window can still consume it.
    if (!want.equals(got)) return false;
    pendingBouncyPlace.remove(playerName); pendingBouncyTime.remove(playerName); return true;
  }

  // ----- Inventory count helpers -----
  public static void addWetInv(String playerName, int delta) {
    Integer cur = wetInvCount.get(playerName);
    int now = (cur == null ? 0 : cur.intValue()) + delta;
    // Counts are clamped at zero, so removing more than was added leaves zero.
    if (now < 0) now = 0;
    wetInvCount.put(playerName, Integer.valueOf(now));
  }
  public static void addBouncyInv(String playerName, int delta) {
    Integer cur = bouncyInvCount.get(playerName);
    int now = (cur == null ? 0 : cur.intValue()) + delta;
    if (now < 0) now = 0;
    bouncyInvCount.put(playerName, Integer.valueOf(now));
  }
  public static int getWetInv(String playerName) {
    Integer cur = wetInvCount.get(playerName); return (cur == null ? 0 : cur.intValue());
  }
  public static int getBouncyInv(String playerName) {
    Integer cur = bouncyInvCount.get(playerName); return (cur == null ? 0 : cur.intValue());
  }
  /**
   * Overwrites credits only for players with a positive count; players with a zero count keep
   * whatever credits they already had.
   */
  public static void restoreCreditsFromInventoryCounts() {
    // wet credits = wetInvCount (1:1)
    for (Map.Entry<String,Integer> e : wetInvCount.entrySet()) {
      int c = e.getValue() == null ? 0 : e.getValue().intValue();
      if (c > 0) wetCredits.put(e.getKey(), Integer.valueOf(c));
    }
    // bouncy credits = bouncyInvCount (1:1)
    for (Map.Entry<String,Integer> e : bouncyInvCount.entrySet()) {
      int c = e.getValue() == null ? 0 : e.getValue().intValue();
      if (c > 0) bouncyCredits.put(e.getKey(), Integer.valueOf(c));
    }
  }

  // save/load
  private static File stateFile(JavaPlugin plugin) {
    // The data folder is created on first use so the file can be written.
    File dir = plugin.getDataFolder(); if (!dir.exists()) dir.mkdirs();
    return new File(dir, "sponge_state.txt");
  }

  public static void save(JavaPlugin plugin) {

    BufferedWriter bw = null;
    try {
      File f = stateFile(plugin);
      // FileWriter replaces any earlier file contents, so each save is a full snapshot.
      bw = new BufferedWriter(new FileWriter(f));
      // write wet blocks
      Iterator<String> it = wetBlocks.iterator();
      while (it.hasNext()) {
        String k = it.next(); String[] p = k.split(":");
        // A key such as "world:10:64:-5" becomes "WET|world|10|64|-5"; a world name containing ':'
        // splits into more than four parts and its keys are left out.
        if (p.length == 4) { bw.write("WET|" + p[0] + "|" + p[1] + "|" + p[2] + "|" + p[3]); bw.newLine(); }
      }
      // write bouncy blocks
      it = bouncyBlocks.iterator();
      while (it.hasNext()) {
        String k = it.next(); String[] p = k.split(":");
        if (p.length == 4) { bw.write("BOUNCY|" + p[0] + "|" + p[1] + "|" + p[2] + "|" + p[3]); bw.newLine(); }
      }
      // write inventory counts
      Iterator<Map.Entry<String,Integer>> it2 = wetInvCount.entrySet().iterator();
      while (it2.hasNext()) {
        Map.Entry<String,Integer> e2 = it2.next();
        // Count lines have three fields, for example "WINV|player|3".
        bw.write("WINV|" + e2.getKey() + "|" + e2.getValue().intValue()); bw.newLine();
      }
      it2 = bouncyInvCount.entrySet().iterator();
      while (it2.hasNext()) {
        Map.Entry<String,Integer> e2 = it2.next();
        bw.write("BINV|" + e2.getKey() + "|" + e2.getValue().intValue()); bw.newLine();
      }
      // Any exception ends the save silently, and lines already written before it remain in the
      // file.
      bw.flush();
    } catch (Throwable t) {
    } finally {
      try { if (bw != null) bw.close(); } catch (Throwable ignored) {}
    }
  }

  public static void load(JavaPlugin plugin) {
    // Everything is cleared first, including drop ids and credits that are never written to the
    // file.
    wetBlocks.clear(); bouncyBlocks.clear(); wetDropItemIds.clear(); bouncyDropItemIds.clear();
    wetCredits.clear(); bouncyCredits.clear(); pendingBouncyPlace.clear(); pendingBouncyTime.clear();
    wetInvCount.clear(); bouncyInvCount.clear();
    // Without a file, the state stays empty.
    File f = stateFile(plugin); if (!f.exists()) return;
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(f)); String line;
      while ((line = br.readLine()) != null) {
        line = line.trim(); if (line.length() == 0) continue; String[] parts = line.split("\\|");
        // Only 3-field count lines and 5-field block lines are read; other lines are skipped.
        if (parts.length != 5 && parts.length != 3) continue; String type = parts[0];
        if ("WINV".equalsIgnoreCase(type)) {
          // A count that fails to parse skips just that line.
          try { wetInvCount.put(parts[1], Integer.valueOf(Integer.parseInt(parts[2]))); } catch (Throwable ignored) {}
          continue;
        }
        if ("BINV".equalsIgnoreCase(type)) {
          try { bouncyInvCount.put(parts[1], Integer.valueOf(Integer.parseInt(parts[2]))); } catch (Throwable ignored) {}
          continue;
        }
        // Coordinates are parsed without a per-line catch, so a bad number jumps to the outer
        // catch and ends the load, keeping the entries read before it.
        if (parts.length != 5) continue; String worldName = parts[1]; int x = Integer.parseInt(parts[2]); int y = Integer.parseInt(parts[3]); int z = Integer.parseInt(parts[4]);
        // Entries for worlds the server does not have loaded are skipped.
        World w = plugin.getServer().getWorld(worldName); if (w == null) continue; Block b = w.getBlockAt(x, y, z);
        // A block is marked again only if it is still a sponge, so sponges broken while the plugin
        // was down are dropped from the state.
        if (b.getType() != Material.SPONGE) continue; Location loc = b.getLocation();
        // Type names match case-insensitively, and one location can carry both markings if both
        // line types appear.
        if ("WET".equalsIgnoreCase(type)) setWetBlock(loc, true);
        else if ("BOUNCY".equalsIgnoreCase(type)) setBouncyBlock(loc, true);
      }
    } catch (Throwable t) {
    } finally { try { if (br != null) br.close(); } catch (Throwable ignored) {} }
  }
}
