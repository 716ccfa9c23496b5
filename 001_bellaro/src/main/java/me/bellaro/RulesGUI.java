/*
 * Shows the configured rules as a paged 54-slot chest menu and, for players who have not accepted
 * yet, adds an accept button that records acceptance through the plugin. State shared by every
 * call is static and keyed by player UUID: the last page shown and whether the player is in
 * accepting mode. The one-argument openers set or clear accepting mode, and the page renderer then
 * reads it. Clicks are mapped back to page moves or acceptance, closing reopens the menu a tick
 * later until the player accepts, and commands not starting with "/rules" are blocked until then.
 */
package me.bellaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RulesGUI implements Listener {
    /**
     * Static so the static open methods can reach the config and the acceptance data; the
     * constructor must run before any of them is called.
     */
    private static RulesPlugin plugin;
    private static final int RULES_PER_PAGE = 8;
    /**
     * Last page index shown to each player, read by the click handler to step pages and by the
     * close handler to reopen the same page.
     */
    private static final Map<UUID, Integer> pageMemory = new HashMap<>();
    /**
     * Players whose menu carries the accept button; added by openRulesGUI(Player), removed on
     * acceptance or by the view-only opener once the player has accepted.
     */
    private static final Set<UUID> acceptingMode = new HashSet<>();

    public RulesGUI(RulesPlugin plugin) {
        RulesGUI.plugin = plugin;
    }

    /**
     * Entering accepting mode first means the page renderer below draws the accept button.
     */
    public static void openRulesGUI(Player player) {
        acceptingMode.add(player.getUniqueId());
        openRulesGUI(player, 0);
    }

    public static void openRulesViewOnlyGUI(Player player) {
        // A player who has not accepted yet keeps the accept button.
        if (plugin.hasAcceptedRules(player.getUniqueId())) acceptingMode.remove(player.getUniqueId());
        openRulesGUI(player, 0);
    }

    /**
     * Draws one page and opens it; returns silently without opening anything when the "rules" list
     * is missing or empty.
     */
    public static void openRulesGUI(Player player, int page) {
        List<?> rules = plugin.getConfig().getList("rules");
        if (rules == null || rules.isEmpty()) return;

        // For example, 17 rules give ceil(17 / 8.0) = 3 pages, indexed 0 to 2.
        int totalPages = (int) Math.ceil(rules.size() / (double) RULES_PER_PAGE);
        // Clamps out-of-range requests, so asking for page 5 of 3 shows page 2; the list is
        // non-empty here, so totalPages is at least 1 and the result is never negative.
        if (page < 0) page = 0;
        if (page >= totalPages) page = totalPages - 1;

        // Stored after clamping, so later next/previous clicks step from the page actually shown.
        pageMemory.put(player.getUniqueId(), page);

        boolean includeButton = acceptingMode.contains(player.getUniqueId());
        String baseTitle = plugin.getConfig().getString("gui-title", "\ud83d\udcdc Server Rules");
        Component title = Component.text(baseTitle + " (Page " + (page + 1) + "/" + totalPages + ")");
        Inventory gui = Bukkit.createInventory(null, 54, title);

        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot gets filler first, and rules and buttons then overwrite specific slots.
        for (int i = 0; i < 54; i++) gui.setItem(i, filler);

        // Two rows of four spaced slots; the length must equal RULES_PER_PAGE, because slotIndex
        // below runs from 0 to 7.
        int[] slots = {10, 12, 14, 16, 28, 30, 32, 34};
        int start = page * RULES_PER_PAGE;
        // Example: on page 2 with 17 rules, start is 16 and end is 17, so a single rule lands in
        // slot 10.
        int end = Math.min(start + RULES_PER_PAGE, rules.size());

        for (int i = start; i < end; i++) {
            Object obj = rules.get(i);
            // Entries that are not maps leave their slot as filler, but they still count when the
            // list is sliced into pages.
            if (obj instanceof Map<?, ?> map) {
                // The default title numbers rules from one across all pages, so the first rule on
                // page two is "Rule 9".
                String titleText = map.containsKey("title") ? (String) map.get("title") : "§eRule " + (i + 1);
                String description = (String) map.get("description");
                String punishment = map.containsKey("punishment") ? (String) map.get("punishment") : null;
                Material mat = Material.PAPER;
                if (map.containsKey("item")) {
                    try {
                        // Material.valueOf throws IllegalArgumentException for unknown names, and
                        // catching it keeps PAPER as the icon.
                        mat = Material.valueOf(((String) map.get("item")).toUpperCase());
                    } catch (IllegalArgumentException ignored) {}
                }

                List<String> loreLines = new ArrayList<>();
                if (description != null) {
                    loreLines.add(description);
                }
                if (punishment != null && !punishment.isEmpty()) {
                    loreLines.add(punishment);
                }

                // Position within the current page, used to pick the slot.
                int slotIndex = i - start;
                gui.setItem(slots[slotIndex], createItem(mat, titleText, loreLines.toArray(new String[0])));
            }
        }

        // Previous appears only after the first page and next only before the last, in the
        // bottom-left (45) and bottom-right (53) corners.
        if (page > 0) {
            String prevName = plugin.getConfig().getString("previous-page.name", "§a< Previous Page");
            String prevMatName = plugin.getConfig().getString("previous-page.item", "ARROW");
            // matchMaterial returns null for an unknown name, which is why ARROW is restored
            // below.
            Material prevMat = Material.matchMaterial(prevMatName.toUpperCase());
            if (prevMat == null) prevMat = Material.ARROW;
            gui.setItem(45, createItem(prevMat, prevName));
        }
        if (page < totalPages - 1) {
            String nextName = plugin.getConfig().getString("next-page.name", "§aNext Page >");
            String nextMatName = plugin.getConfig().getString("next-page.item", "ARROW");
            Material nextMat = Material.matchMaterial(nextMatName.toUpperCase());
            if (nextMat == null) nextMat = Material.ARROW;
            gui.setItem(53, createItem(nextMat, nextName));
        }
        // The accept button sits in the middle of the bottom row (slot 49).
        if (includeButton) {
            String itemName = plugin.getConfig().getString("accept-button.name", "§aClick here to accept the rules");
            String itemType = plugin.getConfig().getString("accept-button.item", "EMERALD_BLOCK");
            Material itemMaterial;
            try {
                itemMaterial = Material.valueOf(itemType.toUpperCase());
            } catch (IllegalArgumentException e) {
                itemMaterial = Material.EMERALD_BLOCK;
            }

            gui.setItem(49, createItem(itemMaterial, itemName));
        }


        player.openInventory(gui);
        // The page-turn sound plays only in the view-only mode.
        if (!acceptingMode.contains(player.getUniqueId())) {
            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
        }
    }

    /**
     * Display name and lore are plain text components; lore is set only when at least one line is
     * given.
     */
    private static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name));
        if (lore.length > 0) {
            List<Component> loreComponents = Arrays.stream(lore)
                    .map(Component::text)
                    .collect(Collectors.toList());
            meta.lore(loreComponents);
        }
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // The menu is recognised when the title's string form contains the configured base title,
        // and containment is needed because openRulesGUI appends a page suffix.
        String title = e.getView().title().toString();
        if (!title.contains(plugin.getConfig().getString("gui-title", "\ud83d\udcdc Server Rules"))) return;
        // Every click in a recognised view is cancelled, including clicks in the player's own
        // inventory, so no item can be taken or moved.
        e.setCancelled(true);

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        // Items without a custom name (e.g. from the player's own inventory) are never GUI buttons
        if (clicked.getItemMeta().displayName() == null) return;

        Player player = (Player) e.getWhoClicked();
        UUID uuid = player.getUniqueId();
        int currentPage = pageMemory.getOrDefault(uuid, 0);

        // Buttons are matched by both material and configured name, read from the config at click
        // time.
        String name = clicked.getItemMeta().displayName().toString();

        String nextName = plugin.getConfig().getString("next-page.name", "§aNext Page >");
        Material nextMat = Material.matchMaterial(plugin.getConfig().getString("next-page.item", "ARROW"));
        if (clicked.getType() == nextMat && name.contains(nextName)) {
            // An out-of-range page is clamped by openRulesGUI.
            openRulesGUI(player, currentPage + 1);
            return;
        }

        String prevName = plugin.getConfig().getString("previous-page.name", "§a< Previous Page");
        Material prevMat = Material.matchMaterial(plugin.getConfig().getString("previous-page.item", "ARROW"));
        if (clicked.getType() == prevMat && name.contains(prevName)) {
            openRulesGUI(player, currentPage - 1);
            return;
        }

        String acceptName = plugin.getConfig().getString("accept-button.name", "");
        Material acceptMat = Material.matchMaterial(plugin.getConfig().getString("accept-button.item", "EMERALD_BLOCK"));
        if (clicked.getType() == acceptMat && name.contains(acceptName)) {
            // Acceptance is saved before closeInventory, so the close handler sees the player as
            // accepted and does not reopen the menu.
            plugin.setAcceptedRules(uuid);
            acceptingMode.remove(uuid);
            player.closeInventory();
            player.sendMessage(plugin.getConfig().getString("accepted-message", "§aYou've accepted the server rules!"));
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            String logMsg = "Player " + player.getName() + " (" + uuid + ") has accepted the rules.";
            plugin.getLogger().info(logMsg);
            // The "Player <name> (<uuid>)" wording is what the logs subcommand parses names from.
            plugin.logToFile(logMsg);

        }

    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        String title = e.getView().title().toString();
        Player player = (Player) e.getPlayer();
        UUID uuid = player.getUniqueId();

        if (!title.contains(plugin.getConfig().getString("gui-title", "\ud83d\udcdc Server Rules"))) return;

        // Page and mode are captured now, and the reopen is delayed one tick so that it happens
        // after the close has finished.
        if (!plugin.hasAcceptedRules(uuid)) {
            int page = pageMemory.getOrDefault(uuid, 0);
            boolean needsAccept = acceptingMode.contains(uuid);

            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (needsAccept) {
                    openRulesGUI(player, page);
                } else {
                    // For a player who has not accepted, the view-only opener leaves accepting
                    // mode unchanged but starts again at page 0.
                    openRulesViewOnlyGUI(player);
                }
            }, 1L);
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player player = e.getPlayer();
        // Until acceptance, a command is cancelled unless its lowercased text starts with
        // "/rules", so "/rules logs" and "/RULES" get through.
        if (!plugin.hasAcceptedRules(player.getUniqueId())) {
            String cmd = e.getMessage().toLowerCase();
            if (!cmd.startsWith("/rules")) {
                String errorMsg = plugin.getConfig().getString("error-message", "§cYou must accept the rules before doing anything!");
                player.sendMessage(errorMsg);
                e.setCancelled(true);
            }
        }
    }
}
