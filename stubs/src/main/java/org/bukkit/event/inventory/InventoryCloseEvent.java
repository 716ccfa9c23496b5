// Stand-in for the Paper server API: a player's open view closes.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Holds the closed view and its player; unlike Paper's event, it gives no close reason.
 */
public class InventoryCloseEvent extends Event {
    private final InventoryView view;
    private final Player player;

    public InventoryCloseEvent(InventoryView view, Player player) {
        this.view = view;
        this.player = player;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getPlayer() {
        return player;
    }
}
