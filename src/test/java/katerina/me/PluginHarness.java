/*
 * Builds, before each test, a fresh server in a temporary folder with a normal world, a nether
 * world, the plugin enabled from plugin.yml, and a player named alex at (0.5, 65, 0.5) in the
 * normal world. The helpers then play the host's part: they set block types directly, fire the
 * matching events through the plugin manager, tick the scheduler, and read results back through
 * SpongeStorage. Several helpers use fixed coordinates, so a sponge from wetSponge or bouncySponge
 * sits at (0,64,0), directly under the player.
 */
package katerina.me;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Does the host's part: a server with a normal and a nether world enables the plugin through plugin.yml. */
public abstract class PluginHarness {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    protected Server server;
    protected World world, nether;
    protected JavaPlugin plugin;
    protected Player player;

    @Before
    public void enable() throws Exception {
        // TemporaryFolder gives each test its own root, so no state file is carried over from
        // another test.
        server = new Server(folder.getRoot());
        world = server.createWorld("world", World.Environment.NORMAL);
        nether = server.createWorld("nether", World.Environment.NETHER);
        plugin = server.loadPlugin();
        player = world.addEntity(new Player("alex", new Location(world, 0.5, 65, 0.5)));
    }

    /**
     * Server.loadPlugin puts a plugin's data under plugins/ and the name from plugin.yml, so this
     * path holds only while that name is SpongeUnlocked.
     */
    protected File stateFile() { return new File(folder.getRoot(), "plugins/SpongeUnlocked/sponge_state.txt"); }

    /** Disables the plugin, writes the state file (when given) and enables a new instance. */
    protected void restart(String state) throws Exception {
        // Disabling first lets the old instance write its state; writing the given text afterwards
        // replaces that file, so the new instance loads exactly that text.
        server.disablePlugin(plugin);
        if (state != null) Files.writeString(stateFile().toPath(), state);
        plugin = server.loadPlugin();
    }

    protected void ticks(int n) { server.getScheduler().runTicks(n); }

    protected <T extends Event> T call(T event) { return server.getPluginManager().callEvent(event); }

    protected Block place(World w, int x, int y, int z) {
        Block b = w.getBlockAt(x, y, z);
        // The type is set before the event fires, so whatever handles the event already finds a
        // sponge at that block.
        b.setType(Material.SPONGE);
        call(new BlockPlaceEvent(b, player));
        return b;
    }

    /** A sponge at (0,64,0) that absorbed the water beside it. */
    protected Block wetSponge(World w) {
        // The water is one block east of the sponge, so the tests expect the placed sponge to
        // absorb it and turn wet.
        w.getBlockAt(1, 64, 0).setType(Material.STATIONARY_WATER);
        return place(w, 0, 64, 0);
    }

    protected Item breakAndFindDrop(Block b) {
        call(new BlockBreakEvent(b));
        // Returns the first Item in the entity list; the player is in that list too, so this
        // assumes the break dropped at most one item and gives null when nothing dropped.
        for (Object e : b.getWorld().getEntities()) if (e instanceof Item) return (Item) e;
        return null;
    }

    protected PlayerPickupItemEvent pickup(Item item) { return call(new PlayerPickupItemEvent(player, item)); }

    protected PlayerInteractEvent rightClick(Block b, BlockFace face, ItemStack hand) {
        player.setItemInHand(hand);
        return call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, b, face));
    }

    protected ItemStack sponge(int durability) {
        ItemStack s = new ItemStack(Material.SPONGE, 1);
        // The tests use durability 2 for a bouncy sponge item and 0 for a plain one.
        s.setDurability((short) durability);
        return s;
    }

    /** Right-clicks the top of (0,63,0) with a bouncy sponge, then places it at (0,64,0). */
    protected Block bouncySponge(World w) {
        rightClick(w.getBlockAt(0, 63, 0), BlockFace.UP, sponge(2));
        return place(w, 0, 64, 0);
    }

    protected void move(World w, double fromY, double toY) {
        Location to = new Location(w, 0.5, toY, 0.5);
        player.teleport(to);
        call(new PlayerMoveEvent(player, new Location(w, 0.5, fromY, 0.5), to));
    }

    /** Stands on the sponge at (0,64,0), then leaves it upwards. */
    protected void jump(World w) {
        // Both moves stay at x 0.5, z 0.5 above the sponge at (0,64,0): the first goes from 65 to
        // 65, the second from 65 up to 66.2.
        move(w, 65, 65);
        move(w, 65, 66.2);
    }

    protected long effects(World w, Effect effect) {
        // Counts every recorded effect of that kind since the world was created, including earlier
        // ones in the same test, since the stub never clears its list.
        return w.getPlayedEffects().stream().filter(e -> e.effect() == effect).count();
    }

    /**
     * Both read SpongeStorage by the block's location, so they still answer for a block that is
     * now air.
     */
    protected static boolean wet(Block b) { return SpongeStorage.isWetBlock(b.getLocation()); }

    protected static boolean bouncy(Block b) { return SpongeStorage.isBouncyBlock(b.getLocation()); }
}
