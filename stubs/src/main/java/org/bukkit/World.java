// Stand-in for the Bukkit server API: a world keeps block types by coordinate, its entities, and the
// effects played in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment { NORMAL, NETHER }

    /** One playEffect call, as it was made. */
    public record PlayedEffect(Location location, Effect effect, int data) {}

    private final String name;
    private final Environment environment;
    private final Map<String, Material> blocks = new HashMap<String, Material>();
    private final List<Entity> entities = new ArrayList<Entity>();
    private final List<PlayedEffect> effects = new ArrayList<PlayedEffect>();

    public World(String name, Environment environment) {
        this.name = name; this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getTypeAt(int x, int y, int z) {
        Material m = blocks.get(x + ":" + y + ":" + z);
        return m == null ? Material.AIR : m;
    }

    public void setTypeAt(int x, int y, int z, Material type) { blocks.put(x + ":" + y + ":" + z, type); }

    public List<Entity> getEntities() { return new ArrayList<Entity>(entities); }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<Player>();
        for (Entity e : entities) if (e instanceof Player) players.add((Player) e);
        return players;
    }

    public <T extends Entity> T addEntity(T entity) { entities.add(entity); return entity; }
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /**
     * Places the item exactly at the given location, unlike Bukkit, which adds a small random
     * offset; tests rely on the exact height.
     */
    public Item dropItemNaturally(Location location, ItemStack stack) {
        return addEntity(new Item(location.clone(), stack));
    }

    /**
     * Only records the call and shows nothing, unlike Bukkit, which sends the effect to nearby
     * players.
     */
    public void playEffect(Location location, Effect effect, int data) {
        effects.add(new PlayedEffect(location.clone(), effect, data));
    }

    public List<PlayedEffect> getPlayedEffects() { return effects; }
}
