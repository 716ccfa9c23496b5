// Stand-in for the Paper server API: a fixed number of item slots with a holder and a title.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }
}
