// Stand-in for the Bukkit server API: a player with a name, an inventory, an item in hand and a
// sneaking flag.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private ItemStack itemInHand;
    private boolean sneaking;

    public Player(String name, Location location) { super(location); this.name = name; }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemInHand() { return itemInHand; }
    public void setItemInHand(ItemStack item) { itemInHand = item; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
}
