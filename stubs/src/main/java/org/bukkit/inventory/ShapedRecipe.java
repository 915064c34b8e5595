// Stand-in for the Bukkit server API: a crafting recipe given by rows of key characters.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ShapedRecipe implements Recipe {
    private final ItemStack result;
    private String[] rows;
    private final Map<Character, MaterialData> ingredients = new HashMap<Character, MaterialData>();

    public ShapedRecipe(ItemStack result) { this.result = result; }

    /**
     * There is no size check here; Bukkit rejects shapes outside one to three rows of one to three
     * characters.
     */
    public ShapedRecipe shape(String... rows) { this.rows = rows.clone(); return this; }
    public ShapedRecipe setIngredient(char key, Material m) { return setIngredient(key, new MaterialData(m, (byte) 0)); }
    public ShapedRecipe setIngredient(char key, MaterialData d) { ingredients.put(key, d); return this; }

    public ItemStack getResult() { return result; }
    public String[] getShape() { return rows.clone(); }
    public Map<Character, MaterialData> getIngredientMap() { return ingredients; }
}
