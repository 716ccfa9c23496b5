// Stand-in for the Paper server API: a left click on a raw slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final Player who;
    private final int rawSlot;
    /** The inventory that holds the clicked slot and the slot's index in it; null outside the window. */
    private final Inventory clicked;
    private final int slot;

    public InventoryClickEvent(InventoryView view, Player who, int rawSlot, Inventory clicked, int slot) {
        this.view = view;
        this.who = who;
        this.rawSlot = rawSlot;
        this.clicked = clicked;
        this.slot = slot;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The number key pressed with the click; a plain left click has none. */
    public int getHotbarButton() {
        return -1;
    }

    public ItemStack getCurrentItem() {
        return clicked == null ? null : clicked.getItem(slot);
    }

    public void setCurrentItem(ItemStack item) {
        if (clicked != null) clicked.setItem(slot, item);
    }

    public ItemStack getCursor() {
        return who.getItemOnCursor();
    }
}
