// Stand-in for the Paper server API: a click sent by a client in creative mode.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryCreativeEvent extends InventoryClickEvent {
    public InventoryCreativeEvent(InventoryView view, Player who, int rawSlot, Inventory clicked, int slot) {
        super(view, who, rawSlot, clicked, slot);
    }

    public void setCursor(ItemStack item) {
        ((Player) getWhoClicked()).setItemOnCursor(item);
    }
}
