// Stand-in for the Bukkit server API: what Server.addRecipe takes.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
