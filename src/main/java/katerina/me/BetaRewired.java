/*
 * Turns on the sponge feature when the plugin is enabled and saves its state when the plugin is
 * disabled. onEnable builds the block, player and entity listeners. It then loads SpongeStorage
 * and rebuilds credits from inventory counts, and only after that starts the repeating tasks and
 * registers the event handlers. Two repeating tasks run alongside the listeners: the mob trap task
 * and the ambient effect task. Crafting and smelting recipes are added last, each in its own try
 * block, so a failing registration does not stop startup.
 */
package katerina.me;

import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BetaRewired extends JavaPlugin {
    private final Logger log = Logger.getLogger("Minecraft");

    @Override
    public void onEnable() {
        PluginManager pm = getServer().getPluginManager();
        SpongeBlockListener blockListener = new SpongeBlockListener(this);
        SpongePlayerListener playerListener = new SpongePlayerListener(this);
        SpongeEntityListener entityListener = new SpongeEntityListener(this);
        // Storage is loaded and credits are restored here, before any task or listener
        // registration below, so none of them runs before this state is in place.
        SpongeStorage.load(this);
        SpongeStorage.restoreCreditsFromInventoryCounts();
        // The first run comes after 20 ticks, then one every 10 ticks, which is about one second
        // and then every half second at the standard 20 ticks per second.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new SpongeMobTrapTask(this), 20L, 10L);
        pm.registerEvent(Event.Type.BLOCK_PLACE, blockListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.BLOCK_BREAK, blockListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_INTERACT, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_PICKUP_ITEM, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_MOVE, playerListener, Event.Priority.Normal, this);
        // Highest priority runs after handlers at lower priorities, so this listener's changes to
        // fall damage are applied on top of theirs.
        pm.registerEvent(Event.Type.ENTITY_DAMAGE, entityListener, Event.Priority.Highest, this);
        // Ambient effects first run after 40 ticks and then repeat every 40 ticks, about every two
        // seconds.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new SpongeAmbientTask(this), 40L, 40L);
        registerSpongeRecipes();
        try {
            // Smelting any sponge yields one sponge item with no durability set. Any error the
            // server throws while adding the recipe is swallowed.
            FurnaceRecipe fr = new FurnaceRecipe(new ItemStack(Material.SPONGE, 1), Material.SPONGE);
            getServer().addRecipe(fr);
        } catch (Throwable ignored) {}
        log.info("[SpongeUnlocked] I'm ready! I'm ready! I'm ready!");
    }

    @Override
    public void onDisable() {
        // State loaded in onEnable is written back here on shutdown.
        SpongeStorage.save(this);
        log.info("[SpongeUnlocked] Aww... see you next tide!");
    }

    /**
     * Registers two crafting paths for sponges, each in both vertical orders. The
     * yellowWool/bucket pair makes an ITEM_DRY sponge, and a slime ball with a sponge makes an
     * ITEM_BOUNCY sponge. Each addRecipe has its own try, so one failed registration does not skip
     * the rest.
     */
    private void registerSpongeRecipes() {
        ItemStack normal = new ItemStack(Material.SPONGE, 1);
        // The durability value tags the result as the dry variant, which SpongeStorage tells apart
        // from ITEM_BOUNCY.
        normal.setDurability(SpongeStorage.ITEM_DRY);
        MaterialData yellowWool = new MaterialData(Material.WOOL, (byte)4);
        try {
            ShapedRecipe r1 = new ShapedRecipe(normal);
            // A shaped recipe matches only the order given, so r2 registers the flipped order as
            // well.
            r1.shape("W","B");
            r1.setIngredient('B', Material.BUCKET);
            r1.setIngredient('W', yellowWool);
            getServer().addRecipe(r1);
        } catch (Throwable ignored) {}
        try {
            ShapedRecipe r2 = new ShapedRecipe(normal);
            r2.shape("B","W");
            r2.setIngredient('B', Material.BUCKET);
            r2.setIngredient('W', yellowWool);
            getServer().addRecipe(r2);
        } catch (Throwable ignored) {}
        // Slime-based recipe for bouncy sponge
        ItemStack bouncyItem = new ItemStack(Material.SPONGE, 1);
        bouncyItem.setDurability(SpongeStorage.ITEM_BOUNCY);
        try {
            ShapedRecipe s1 = new ShapedRecipe(bouncyItem);
            // Slime ball and sponge also work in either vertical order; the result is the
            // ITEM_BOUNCY sponge.
            s1.shape("S","P");
            s1.setIngredient('S', Material.SLIME_BALL);
            s1.setIngredient('P', Material.SPONGE);
            getServer().addRecipe(s1);
        } catch (Throwable ignored) {}
        try {
            ShapedRecipe s2 = new ShapedRecipe(bouncyItem);
            s2.shape("P","S");
            s2.setIngredient('S', Material.SLIME_BALL);
            s2.setIngredient('P', Material.SPONGE);
            getServer().addRecipe(s2);
        } catch (Throwable ignored) {}
    }
}
