/*
 * Shows configured rules in a paged 54-slot chest menu and, for players who are still accepting,
 * adds an accept button whose click records acceptance. The menu reopens itself when closed until
 * the player has accepted. Per-player state lives in static collections keyed by UUID: the
 * remembered page, whether the button is shown, a one-shot flag marking the next close as
 * plugin-made, and the token the current button must carry. Every menu item is tagged in its
 * persistent data, so listeners and a repeating timer can cancel actions on tagged items and strip
 * any that reach the player's inventory or cursor. The constructor must run before any static
 * method, because it sets the plugin and keys they use.
 */
package me.bellaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class RulesGUI implements Listener {

    /**
     * Set only by the constructor; every static method dereferences it, so an instance must exist
     * before they are called.
     */
    private static RulesPlugin plugin;
    /**
     * Must not exceed the length of the slots array in openRulesGUI, which indexes that array by
     * the rule's position within the page.
     */
    private static final int RULES_PER_PAGE = 8;
    /**
     * Page last rendered for each player, already clamped; click, drag and close handlers use it
     * to redraw or reopen the same page.
     */
    private static final Map<UUID, Integer> pageMemory = new HashMap<>();
    /**
     * Players whose menu includes the accept button. Added by prepareAcceptingSession, removed on
     * a successful accept, on quit, or by a view-only open after acceptance.
     */
    private static final Set<UUID> acceptingMode = new HashSet<>();
    // Players whose next close event comes from the plugin itself (page switch, forced reopen)
    private static final Set<UUID> internalCloses = new HashSet<>();
    /**
     * Token written onto the accept button that is currently shown. Each render with a button
     * replaces it, so a button left over from an earlier rendering no longer matches.
     */
    private static final Map<UUID, String> acceptTokens = new HashMap<>();

    /**
     * Assigned in the constructor. This key marks every item made by createItem, the token key is
     * set only on accept buttons, and the action key only on navigation and accept buttons.
     */
    private static NamespacedKey GUI_ITEM_KEY;
    private static NamespacedKey GUI_TOKEN_KEY;
    private static NamespacedKey GUI_ACTION_KEY;

    /**
     * Marks inventories built here, so isRulesInventory can recognise them by holder type rather
     * than by title.
     */
    private static final class RulesInventoryHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        /**
         * Needed because the inventory can only be created after its holder exists.
         */
        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }

    public RulesGUI(RulesPlugin pl) {
        plugin = pl;
        GUI_ITEM_KEY = new NamespacedKey(plugin, "rules_gui_item");
        GUI_TOKEN_KEY = new NamespacedKey(plugin, "rules_accept_token");
        GUI_ACTION_KEY = new NamespacedKey(plugin, "rules_gui_action");
    }

    /**
     * Scrubs every online player first after 40 ticks and then every 100 ticks, catching tagged
     * items that slipped past the event handlers.
     */
    public static void startCleanupTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) scrubTaggedItems(p);
        }, 40L, 100L);
    }

    /**
     * Starts a fresh accepting session at page 0, with the accept button shown.
     */
    public static void openRulesGUI(Player player) {
        prepareAcceptingSession(player);
        openRulesGUI(player, 0);
    }

    /**
     * Closes whatever the player has open before reopening one tick later; if the open view was
     * the rules menu, the close is flagged as internal so onInventoryClose does not schedule a
     * second reopen.
     */
    public static void openForcedRulesGUI(Player player) {
        prepareAcceptingSession(player);
        if (isRulesView(player.getOpenInventory())) {
            internalCloses.add(player.getUniqueId());
        }
        player.closeInventory();
        Bukkit.getScheduler().runTaskLater(plugin, () -> openRulesGUI(player, 0), 1L);
    }

    /**
     * Clears any pending internal-close flag and stale token before opening page 0.
     */
    public static void openRulesViewOnlyGUI(Player player) {
        UUID u = player.getUniqueId();
        // A player who has not accepted yet keeps the accept button.
        if (plugin.hasAcceptedRules(u)) acceptingMode.remove(u);
        internalCloses.remove(u);
        acceptTokens.remove(u);
        openRulesGUI(player, 0);
    }

    /**
     * Resets the per-player state to a new accepting session and removes tagged leftovers from
     * earlier menus.
     */
    private static void prepareAcceptingSession(Player player) {
        UUID u = player.getUniqueId();
        acceptingMode.add(u);
        internalCloses.remove(u);
        acceptTokens.remove(u);
        pageMemory.put(u, 0);
        scrubTaggedItems(player);
    }

    /**
     * An empty or missing rules list sends a message and returns before the page count is
     * computed, so totalPages is at least 1 below.
     */
    public static void openRulesGUI(Player player, int page) {
        List<?> rules = plugin.getRulesList();
        if (rules == null || rules.isEmpty()) {
            player.sendMessage(plugin.getConfig().getString(
                    "rules-invalid-message",
                    "§cRulesPlugin could not open the rules menu because config.yml has no valid rules."
            ));
            return;
        }
        // For example, 20 rules give ceil(20 / 8.0) = 3 pages; a requested page 5 is clamped to 2
        // and shows rules 16 to 19.
        int totalPages = (int) Math.ceil(rules.size() / (double) RULES_PER_PAGE);

        if (page < 0) page = 0;
        if (page >= totalPages) page = totalPages - 1;
        pageMemory.put(player.getUniqueId(), page);

        boolean includeButton = acceptingMode.contains(player.getUniqueId());
        String baseTitle = plugin.getConfig().getString("gui-title", "Server Rules");
        String title = baseTitle + " (Page " + (page + 1) + "/" + totalPages + ")";

        RulesInventoryHolder holder = new RulesInventoryHolder();
        Inventory gui = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(gui);
        // The filler is tagged like every other menu item, so panes pulled out of the menu are
        // scrubbed as well.
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", null, null);
        for (int i = 0; i < 54; i++) gui.setItem(i, filler);

        // Two rows of four with gaps between them; slotIndex 0 to 7 maps onto these.
        int[] slots = {10, 12, 14, 16, 28, 30, 32, 34};
        int start = page * RULES_PER_PAGE;
        int end = Math.min(start + RULES_PER_PAGE, rules.size());

        for (int i = start; i < end; i++) {
            Object obj = rules.get(i);

            // Entries that are not maps leave filler in their slot but still use up a position, so
            // the default title "Rule i+1" stays tied to the list index.
            if (obj instanceof Map<?, ?> map) {
                String titleText = Objects.toString(map.get("title"), "§eRule " + (i + 1));
                String description = Objects.toString(map.get("description"), "");
                String punishment = Objects.toString(map.get("punishment"), "");
                Material mat = plugin.matchConfiguredMaterial(Objects.toString(map.get("item"), "PAPER"), Material.PAPER);

                List<String> loreLines = new ArrayList<>();
                if (!description.isBlank()) loreLines.add(description);
                if (!punishment.isBlank()) loreLines.add(punishment);

                int slotIndex = i - start;
                gui.setItem(slots[slotIndex], createItem(mat, titleText, null, null, loreLines.toArray(new String[0])));
            }
        }

        // Previous sits in slot 45 (bottom left), next in 53 (bottom right) and accept in 49
        // (bottom centre); each is omitted on the first page, last page, or outside accepting
        // mode.
        if (page > 0) {
            String prevName = plugin.getConfig().getString("previous-page.name", "§a< Previous Page");
            Material prevMat = plugin.matchConfiguredMaterial(plugin.getConfig().getString("previous-page.item", "ARROW"), Material.ARROW);
            gui.setItem(45, createItem(prevMat, prevName, null, "previous"));
        }
        if (page < totalPages - 1) {
            String nextName = plugin.getConfig().getString("next-page.name", "§aNext Page >");
            Material nextMat = plugin.matchConfiguredMaterial(plugin.getConfig().getString("next-page.item", "ARROW"), Material.ARROW);
            gui.setItem(53, createItem(nextMat, nextName, null, "next"));
        }

        if (includeButton) {
            String itemName = plugin.getConfig().getString("accept-button.name", "§aClick here to accept the rules");
            Material itemMaterial = plugin.matchConfiguredMaterial(plugin.getConfig().getString("accept-button.item", "EMERALD_BLOCK"), Material.EMERALD_BLOCK);
            // One-time token so only the button of the currently open menu can accept
            String token = UUID.randomUUID().toString();
            acceptTokens.put(player.getUniqueId(), token);
            gui.setItem(49, createItem(itemMaterial, itemName, token, "accept"));
        }

        // Replacing an open rules view fires its close event, which must not count as the player closing it.
        if (isRulesView(player.getOpenInventory())) internalCloses.add(player.getUniqueId());
        player.openInventory(gui);
        // A second scrub one tick after opening catches tagged items still sitting on the cursor
        // or in the inventory when the new view opened.
        Bukkit.getScheduler().runTaskLater(plugin, () -> scrubTaggedItems(player), 1L);
        // The page-turn sound plays only in view-only mode.
        if (!acceptingMode.contains(player.getUniqueId())) {
            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
        }
    }

    /**
     * If the material has no meta the item is returned untagged. Lore is set only when at least
     * one line is given, so rules with a blank description and punishment show only their name.
     */
    private static ItemStack createItem(Material mat, String name, String token, String action, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(name);
        if (lore != null && lore.length > 0) meta.setLore(java.util.Arrays.asList(lore));
        meta.getPersistentDataContainer().set(GUI_ITEM_KEY, PersistentDataType.BYTE, (byte) 1);
        if (token != null) meta.getPersistentDataContainer().set(GUI_TOKEN_KEY, PersistentDataType.STRING, token);
        if (action != null) meta.getPersistentDataContainer().set(GUI_ACTION_KEY, PersistentDataType.STRING, action);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Outside the rules menu a click is blocked only when it involves a tagged item; inside the
     * menu every click is cancelled and then dispatched by the clicked item's action tag.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;

        if (!isRulesView(e.getView())) {
            if (hasTaggedItemInClick(e)) {
                e.setCancelled(true);
                e.setResult(Event.Result.DENY);
                if (isTaggedGUIItem(e.getCurrentItem())) e.setCurrentItem(null);
                scrubAndRefresh(player);
            }
            return;
        }

        e.setCancelled(true);
        e.setResult(Event.Result.DENY);

        UUID u = player.getUniqueId();
        int currentPage = pageMemory.getOrDefault(u, 0);
        // Raw slots 0 to 53 belong to the menu; higher raw slots are the player's own inventory
        // shown below it.
        boolean clickedTopInventory = e.getRawSlot() >= 0 && e.getRawSlot() < e.getView().getTopInventory().getSize();

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) {
            scrubAndRefresh(player);
            return;
        }

        if (!clickedTopInventory) {
            scrubAndRefresh(player);
            return;
        }

        String action = clicked.getItemMeta().getPersistentDataContainer().get(GUI_ACTION_KEY, PersistentDataType.STRING);
        // Navigation relies on openRulesGUI clamping, so a stale page number past either end still
        // lands on a valid page.
        if ("next".equals(action)) {
            scrubAndRefresh(player);
            internalCloses.add(u);
            openRulesGUI(player, currentPage + 1);
            return;
        }
        if ("previous".equals(action)) {
            scrubAndRefresh(player);
            internalCloses.add(u);
            openRulesGUI(player, currentPage - 1);
            return;
        }
        if ("accept".equals(action)) {
            // Removing the token before comparing makes each token usable once; a mismatch, such
            // as a button from an older rendering, redraws the page with a new token.
            String expectedToken = acceptTokens.remove(u);
            String itemToken = clicked.getItemMeta().getPersistentDataContainer().get(GUI_TOKEN_KEY, PersistentDataType.STRING);
            scrubTaggedItems(player);
            if (expectedToken != null && expectedToken.equals(itemToken)) {
                // Acceptance and leaving accepting mode are recorded before closeInventory, so the
                // close handler sees an accepted player and does not reopen the menu.
                plugin.setAcceptedRules(u, player.getName());
                acceptingMode.remove(u);
                player.closeInventory();
                player.sendMessage(plugin.getConfig().getString("accepted-message", "§aYou've accepted the server rules!"));
                player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
                plugin.logAcceptance(player);
            } else {
                openRulesGUI(player, currentPage);
            }
            return;
        }

        // Any other click inside the menu clears the tagged item from the slot, and the page is
        // rebuilt one tick later to restore the layout.
        if (isTaggedGUIItem(clicked)) {
            e.setCurrentItem(null);
        }
        scrubAndRefresh(player);
        Bukkit.getScheduler().runTaskLater(plugin, () -> openRulesGUI(player, currentPage), 1L);
    }

    /**
     * Covers creative-mode actions, which can create or take stacks directly; it acts when the
     * view is the rules menu or a tagged item is involved.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onCreativeClick(InventoryCreativeEvent e) {
        if (!isRulesView(e.getView()) && !hasTaggedItemInClick(e)) return;
        e.setCancelled(true);
        e.setResult(Event.Result.DENY);
        if (e.getWhoClicked() instanceof Player player) {
            e.setCursor(null);
            scrubAndRefresh(player);
            // Only a click inside the menu redraws it.
            if (isRulesView(e.getView())) Bukkit.getScheduler().runTaskLater(plugin, () -> openRulesGUI(player, pageMemory.getOrDefault(player.getUniqueId(), 0)), 1L);
        }
    }

    /**
     * Outside the menu a drag is blocked only when the dragged stack is tagged; inside, every drag
     * is cancelled, the cursor emptied and the page redrawn one tick later.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;

        if (!isRulesView(e.getView())) {
            if (isTaggedGUIItem(e.getOldCursor())) {
                e.setCancelled(true);
                e.setResult(Event.Result.DENY);
                player.setItemOnCursor(null);
                scrubAndRefresh(player);
            }
            return;
        }

        e.setCancelled(true);
        e.setResult(Event.Result.DENY);
        player.setItemOnCursor(null);
        scrubTaggedItems(player);
        player.updateInventory();
        Bukkit.getScheduler().runTaskLater(plugin, () -> openRulesGUI(player, pageMemory.getOrDefault(player.getUniqueId(), 0)), 1L);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClose(InventoryCloseEvent e) {
        // Recognises the menu by holder or by title prefix, so a rules view whose holder is not
        // RulesInventoryHolder is still handled.
        if (!isRulesInventory(e.getInventory()) && !isRulesTitle(e.getView().getTitle())) return;

        Player player = (Player) e.getPlayer();
        UUID u = player.getUniqueId();
        scrubTaggedItems(player);

        // An internal close is consumed once and skips the reopen, because the plugin is already
        // opening the next menu itself, with its own token.
        if (internalCloses.remove(u)) return;
        // A close made by the player invalidates the shown button's token. Players who have
        // accepted and are not in accepting mode may then leave the menu closed.
        acceptTokens.remove(u);
        if (plugin.hasAcceptedRules(u) && !acceptingMode.contains(u)) return;

        int page = pageMemory.getOrDefault(u, 0);
        // Captured now, so the reopen five ticks later uses the mode from the moment of closing:
        // accepting players get the same page with a button, others get the view-only menu at page
        // 0.
        boolean needsAccept = acceptingMode.contains(u);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (needsAccept) openRulesGUI(player, page);
            else openRulesViewOnlyGUI(player);
        }, 5L);
    }

    /**
     * Cancels the drop, removes the dropped entity, then scrubs the player so the tagged stack
     * does not stay in the inventory.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onDrop(PlayerDropItemEvent e) {
        ItemStack stack = e.getItemDrop().getItemStack();
        if (!isTaggedGUIItem(stack)) return;
        e.setCancelled(true);
        e.getItemDrop().remove();
        scrubAndRefresh(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onSwapHands(PlayerSwapHandItemsEvent e) {
        // Blocked when either hand holds a tagged item.
        if (!isTaggedGUIItem(e.getMainHandItem()) && !isTaggedGUIItem(e.getOffHandItem())) return;
        e.setCancelled(true);
        scrubAndRefresh(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Clears all four per-player entries so a rejoining player starts without leftover flags
        // or tokens.
        UUID u = e.getPlayer().getUniqueId();
        acceptingMode.remove(u);
        internalCloses.remove(u);
        acceptTokens.remove(u);
        pageMemory.remove(u);
        scrubTaggedItems(e.getPlayer());
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player player = e.getPlayer();
        // Players who have not accepted may run only commands whose lower-cased text starts with
        // "/rules"; every other command is cancelled with the error message.
        if (plugin.hasAcceptedRules(player.getUniqueId())) return;

        String cmd = e.getMessage().toLowerCase();
        if (cmd.startsWith("/rules")) return;

        String errorMsg = plugin.getConfig().getString("error-message", "§cYou must accept the rules before doing anything!");
        player.sendMessage(errorMsg);
        e.setCancelled(true);
    }

    private static boolean isRulesInventory(Inventory inventory) {
        return inventory != null && inventory.getHolder() instanceof RulesInventoryHolder;
    }

    /**
     * The title check is a fallback for views whose top inventory lacks the holder, matching the
     * "<gui-title> (Page " prefix that openRulesGUI builds.
     */
    private static boolean isRulesView(org.bukkit.inventory.InventoryView view) {
        return view != null && (isRulesInventory(view.getTopInventory()) || isRulesTitle(view.getTitle()));
    }

    /**
     * Reads gui-title on each call, so changing the config title makes menus opened under the old
     * title stop matching.
     */
    private static boolean isRulesTitle(String title) {
        if (title == null) return false;
        String baseTitle = plugin.getConfig().getString("gui-title", "Server Rules");
        return title.startsWith(baseTitle + " (Page ");
    }

    /**
     * Besides the clicked slot and the cursor, a number-key swap is checked through the hotbar
     * slot it names; getHotbarButton is -1 for other click types.
     */
    private static boolean hasTaggedItemInClick(InventoryClickEvent event) {
        if (isTaggedGUIItem(event.getCurrentItem())) return true;
        if (isTaggedGUIItem(event.getCursor())) return true;

        int hotbarButton = event.getHotbarButton();
        if (hotbarButton >= 0 && event.getWhoClicked() instanceof Player player) {
            return isTaggedGUIItem(player.getInventory().getItem(hotbarButton));
        }
        return false;
    }

    private static boolean isTaggedGUIItem(ItemStack stack) {
        if (stack == null) return false;
        ItemMeta meta = stack.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(GUI_ITEM_KEY, PersistentDataType.BYTE);
    }

    /**
     * Always empties the cursor, whether or not it held a tagged item, then resends the inventory
     * to the client.
     */
    private static void scrubAndRefresh(Player player) {
        scrubTaggedItems(player);
        player.setItemOnCursor(null);
        player.updateInventory();
    }

    /**
     * Clears tagged items from the player's own inventory, from the open top inventory unless that
     * is the rules menu itself (whose items must stay), and from the cursor. It sends an inventory
     * update only when something was removed and returns whether anything was.
     */
    private static boolean scrubTaggedItems(Player player) {
        boolean removed = false;

        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (isTaggedGUIItem(stack)) {
                player.getInventory().setItem(i, null);
                removed = true;
            }
        }

        Inventory openTop = player.getOpenInventory().getTopInventory();
        if (!isRulesInventory(openTop) && !isRulesTitle(player.getOpenInventory().getTitle())) {
            for (int i = 0; i < openTop.getSize(); i++) {
                ItemStack stack = openTop.getItem(i);
                if (isTaggedGUIItem(stack)) {
                    openTop.setItem(i, null);
                    removed = true;
                }
            }
        }

        ItemStack cursor = player.getItemOnCursor();
        if (isTaggedGUIItem(cursor)) {
            player.setItemOnCursor(null);
            removed = true;
        }

        if (removed) player.updateInventory();
        return removed;
    }
}
