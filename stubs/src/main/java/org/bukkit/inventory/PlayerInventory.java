// Stand-in for the Bukkit server API: 36 slots; equal type and durability stack up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    /** Returns, by argument index, what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            int rest = items[i].getAmount();
            // Fills slots in order, 64 per slot for any material; Bukkit tops up partial stacks
            // first and uses each material's own stack limit.
            for (int s = 0; s < slots.length && rest > 0; s++) {
                ItemStack slot = slots[s];
                if (slot == null) {
                    slot = slots[s] = new ItemStack(items[i].getType(), 0);
                    slot.setDurability(items[i].getDurability());
                } else if (slot.getType() != items[i].getType() || slot.getDurability() != items[i].getDurability()) {
                    continue;
                }
                int moved = Math.min(rest, 64 - slot.getAmount());
                slot.setAmount(slot.getAmount() + moved);
                rest -= moved;
            }
            if (rest > 0) {
                ItemStack l = new ItemStack(items[i].getType(), rest);
                l.setDurability(items[i].getDurability());
                left.put(i, l);
            }
        }
        return left;
    }

    public ItemStack[] getContents() { return slots.clone(); }
}
