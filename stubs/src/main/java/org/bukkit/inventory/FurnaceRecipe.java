// Stand-in for the Bukkit server API: smelting one material gives a result.
package org.bukkit.inventory;

import org.bukkit.Material;

public class FurnaceRecipe implements Recipe {
    private final ItemStack result;
    private final Material input;

    public FurnaceRecipe(ItemStack result, Material input) { this.result = result; this.input = input; }

    public ItemStack getResult() { return result; }
    public Material getInput() { return input; }
}
