// Stand-in for the Paper server API: what a player sees, an inventory above the player's own.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Component title() {
        return top.title;
    }

    public String getTitle() {
        return PlainTextComponentSerializer.plainText().serialize(top.title);
    }
}
