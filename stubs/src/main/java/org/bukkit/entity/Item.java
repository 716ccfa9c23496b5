// Stand-in for the Paper server API: a dropped item stack. The stand-in has no world for it to lie in.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item {
    private final ItemStack stack;

    public Item(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    /** Takes the item out of the world; with no world on the stand-in there is nothing to take. */
    public void remove() {
    }
}
