// Stand-in for the Paper server API: a player on the stand-in server, driven from its console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<>();
    private final Inventory inventory = new Inventory(null, 41, Component.text("Inventory"));
    /** The view shown while no other inventory is open. */
    private final InventoryView crafting = new InventoryView(new Inventory(null, 5, Component.text("Crafting")));
    private InventoryView openView;
    private ItemStack cursor;
    private boolean op;
    private boolean online;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // An offline-mode server derives the UUID from the name, so it stays the same across restarts.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public boolean isOnline() {
        return online;
    }

    /** Going offline drops the open view without an event. */
    public void setOnline(boolean online) {
        this.online = online;
        if (!online) openView = null;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name + " <- " + message);
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name + " sound " + sound);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    /** Sends the inventory to the client; the stand-in has no client to refresh. */
    public void updateInventory() {
    }

    public InventoryView getOpenInventory() {
        return openView == null ? crafting : openView;
    }

    /** An inventory already open is closed first, with its InventoryCloseEvent. */
    public void openInventory(Inventory inventory) {
        if (!online) return;
        closeInventory();
        openView = new InventoryView(inventory);
        server.print(name + " opens " + openView.getTitle());
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView closing = openView;
        server.print(name + " closes " + closing.getTitle());
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing, this));
        if (openView == closing) openView = null;
    }
}
