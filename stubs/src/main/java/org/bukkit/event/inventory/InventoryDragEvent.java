// Stand-in for the Paper server API: the cursor item dragged over slots of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event {
    private final InventoryView view;
    private final Player who;
    private final ItemStack oldCursor;

    public InventoryDragEvent(InventoryView view, Player who, ItemStack oldCursor) {
        this.view = view;
        this.who = who;
        this.oldCursor = oldCursor;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }
}
