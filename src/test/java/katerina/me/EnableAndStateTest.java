/*
 * Checks the plugin's life cycle through the harness: the log lines written on a disable and
 * enable, the recipes on the server, and how the state file carries wet, bouncy and credit entries
 * across a restart. Each test starts on the fresh server and worlds that PluginHarness builds, and
 * restart disables the running instance, optionally overwrites the state file, then loads a new
 * one, so anything asserted after a restart came back through that file.
 */
package katerina.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.Test;

public class EnableAndStateTest extends PluginHarness {

    @Test
    public void enablingAndDisablingLogsAndWritesTheStateFile() throws Exception {
        // Messages are collected in the order they are published, so the assertion below also
        // checks that the disable line comes before the enable line.
        final List<String> lines = new ArrayList<String>();
        Handler h = new Handler() {
            public void publish(LogRecord r) { lines.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        // Attached only around the restart; the finally block detaches it even if the restart
        // throws, so later logging does not reach this list.
        Logger.getLogger("Minecraft").addHandler(h);
        try {
            restart(null);
        } finally {
            Logger.getLogger("Minecraft").removeHandler(h);
        }
        assertEquals(List.of("[SpongeUnlocked] Aww... see you next tide!", "[SpongeUnlocked] I'm ready! I'm ready! I'm ready!"), lines);
        assertTrue(stateFile().exists());
    }

    @Test
    public void recipesMakePlainAndBouncySponges() {
        Set<String> got = new TreeSet<String>();
        for (Recipe r : server.getRecipes()) {
            String in;
            if (r instanceof ShapedRecipe) {
                ShapedRecipe s = (ShapedRecipe) r;
                TreeMap<Character, String> ing = new TreeMap<Character, String>();
                // The TreeMap sorts ingredient keys, so the printed map has a fixed order such as
                // {B=BUCKET:0, W=WOOL:4} whatever order getIngredientMap gives.
                s.getIngredientMap().forEach((k, d) -> ing.put(k, d.getItemType() + ":" + d.getData()));
                in = String.join("/", s.getShape()) + " " + ing;
            } else {
                in = "smelt " + ((FurnaceRecipe) r).getInput();
            }
            // Results are compared by type and durability; the TreeSet sorts them and would fold
            // two identical recipes into one entry.
            got.add(in + " -> " + r.getResult().getType() + ":" + r.getResult().getDurability());
        }
        assertEquals(new TreeSet<String>(List.of(
            "W/B {B=BUCKET:0, W=WOOL:4} -> SPONGE:0", "B/W {B=BUCKET:0, W=WOOL:4} -> SPONGE:0",
            "S/P {P=SPONGE:0, S=SLIME_BALL:0} -> SPONGE:2", "P/S {P=SPONGE:0, S=SLIME_BALL:0} -> SPONGE:2",
            "smelt SPONGE -> SPONGE:0")), got);
    }

    @Test
    public void stateSurvivesARestartAndCountsBecomeCredits() throws Exception {
        Block wet = wetSponge(world);
        Block bou = bouncySponge(nether);
        world.getBlockAt(5, 64, 6).setType(Material.STATIONARY_WATER);
        // The water beside (5,64,5) makes that sponge wet, and picking up its drop gives alex one
        // wet credit, expected in the saved file as WINV|alex|1.
        pickup(breakAndFindDrop(place(world, 5, 64, 5)));
        restart(null);
        String saved = Files.readString(stateFile().toPath());
        assertTrue(saved, saved.contains("WET|world|0|64|0") && saved.contains("BOUNCY|nether|0|64|0") && saved.contains("WINV|alex|1"));
        assertTrue(wet(wet) && bouncy(bou));

        // Changed between the two restarts, so the second load meets a WET entry that points at
        // air.
        wet.setType(Material.AIR);
        restart(null);
        assertFalse("a block that is no longer a sponge is dropped", wet(wet));
        assertTrue(bouncy(bou));
        assertEquals(1, SpongeStorage.getWetInv("alex"));
        assertTrue("the restored credit makes the next sponge wet", wet(place(world, 9, 64, 9)));
    }

    @Test
    public void aBadLineIsSkippedAndTheRestStillLoads() throws Exception {
        world.getBlockAt(0, 64, 0).setType(Material.SPONGE);
        // Each line is judged on its own: a count that is not a number and a WET line with an
        // extra field are expected to be skipped while the good lines after them still load.
        restart("WINV|alex|many\nWINV|bob|2\nWET|world|0|64|0|extra\nWET|world|0|64|0\n");
        assertEquals(0, SpongeStorage.getWetInv("alex"));
        assertEquals(2, SpongeStorage.getWetInv("bob"));
        assertTrue(wet(world.getBlockAt(0, 64, 0)));
    }
}
