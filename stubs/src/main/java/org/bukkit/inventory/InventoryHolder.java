// Stand-in for the Paper server API: the owner of an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
