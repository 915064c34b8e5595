// Stand-in for the Bukkit server API: an amount of one material with a durability and, when set,
// a data byte.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ItemStack {
    private final Material type;
    private int amount;
    private short durability;
    private MaterialData data;

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }
    public MaterialData getData() { return data; }
    public void setData(MaterialData data) { this.data = data; }
}
