// Stand-in for the Paper server: loads one plugin jar as a server does (plugin.yml's main, name, version and
// commands), enables it, and plays the server from console lines, printing what players and the console are shown.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    /** Every player seen so far by name; ops and permissions outlive a quit. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final boolean echo;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console <- " + message);
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    };
    private JavaPlugin plugin;

    private Server(boolean echo) {
        this.echo = echo;
    }

    /** java -jar stand-in-server.jar PLUGIN.jar, then console lines on standard input until stop or their end. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar stand-in-server.jar PLUGIN.jar");
            System.exit(2);
        }
        File jar = new File(args[0]).getAbsoluteFile();
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Server server = start(loader, jar.getParentFile(), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (Exception e) {
                server.print("error in \"" + line + "\": " + e);
            }
        }
        server.stop();
    }

    /**
     * Loads the plugin whose plugin.yml the class loader holds, with its data folder in pluginsFolder, and
     * enables it. With echo, every printed line also goes to standard output.
     */
    public static Server start(ClassLoader loader, File pluginsFolder, boolean echo) throws Exception {
        Server server = new Server(echo);
        Bukkit.setServer(server);
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("The plugin holds no plugin.yml");
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main"))
                .getDeclaredConstructor().newInstance();
        String name = description.getString("name");
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) {
            for (String command : declared.getKeys(false)) {
                commands.put(command.toLowerCase(), new PluginCommand(command, plugin, declared.getString(command + ".usage", "")));
            }
        }
        PluginDescriptionFile meta = new PluginDescriptionFile(description.getString("version"));
        plugin.init(server, name, meta, new File(pluginsFolder, name), commands);
        server.plugin = plugin;
        plugin.getLogger().info("Enabling " + name + " v" + meta.getVersion());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException | LinkageError e) {
            plugin.getLogger().severe("Error occurred while enabling " + name + ": " + e);
            e.printStackTrace();
            server.pluginManager.disablePlugin(plugin);
        }
        return server;
    }

    public void stop() {
        pluginManager.disablePlugin(plugin);
    }

    public void print(String line) {
        output.add(line);
        if (echo) System.out.println(line);
    }

    /** Every line printed so far. */
    public List<String> output() {
        return output;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        // Builds a new list on each call; Paper returns a live read-only view of the online
        // players.
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** Runs one console line; blank lines and lines starting with # are skipped. */
    public void run(String line) throws InterruptedException {
        if (line.isBlank() || line.strip().startsWith("#")) return;
        String[] words = line.strip().split(" +");
        boolean forPlayer = words.length > 1 && !words[0].equals("tick") && !words[0].equals("console");
        Player player = forPlayer ? players.computeIfAbsent(words[1], name -> new Player(this, name)) : null;
        switch (words[0]) {
            case "join" -> {
                player.setOnline(true);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.setOnline(false);
            }
            case "op" -> player.setOp(true);
            case "perm" -> player.addPermission(words[2]);
            case "chat" -> chat(player, rest(line, 2));
            case "console" -> dispatch(console, rest(line, 1));
            case "tab" -> tab(player, rest(line, 2));
            case "click", "creative" -> click(player, Integer.parseInt(words[2]), words[0].equals("creative"));
            case "drag" -> drag(player, Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray());
            case "drop" -> drop(player, Integer.parseInt(words[2]));
            case "swap" -> swap(player);
            case "close" -> player.closeInventory();
            case "copy" -> copy(player, Integer.parseInt(words[2]), words[3]);
            case "view" -> view(player);
            case "inv" -> inv(player);
            // Ticks pass only when a tick line asks for them, all at once, whereas Paper runs
            // about 20 ticks a second on its own.
            case "tick" -> scheduler.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            default -> print("Unknown console line: " + line);
        }
    }

    /** The text after the first n words, spaces kept. */
    private static String rest(String line, int n) {
        String text = line.stripLeading();
        for (int i = 0; i < n; i++) {
            int space = text.indexOf(' ');
            text = space < 0 ? "" : text.substring(space + 1);
        }
        return text;
    }

    private void chat(Player player, String text) {
        if (!text.startsWith("/")) {
            // Plain chat is only printed here; Paper fires a cancellable chat event for it.
            print("<" + player.getName() + "> " + text);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
        pluginManager.callEvent(event);
        // The original text is dispatched, not the message held by the event as Paper does.
        if (!event.isCancelled()) dispatch(player, text.substring(1));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A trailing space starts a new, empty argument. */
    private void tab(Player player, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        List<String> suggestions = command == null ? List.of()
                : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        print(player.getName() + " tab " + suggestions);
    }

    /** Raw slots past the top inventory are the player's inventory, in order; others are outside the window. */
    private static Inventory inventoryAt(Player player, int rawSlot) {
        int topSize = player.getOpenInventory().getTopInventory().getSize();
        if (rawSlot < 0 || rawSlot >= topSize + player.getInventory().getSize()) return null;
        return rawSlot < topSize ? player.getOpenInventory().getTopInventory() : player.getInventory();
    }

    private static int slotOf(Player player, int rawSlot) {
        int topSize = player.getOpenInventory().getTopInventory().getSize();
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }

    private void click(Player player, int rawSlot, boolean creative) {
        InventoryView view = player.getOpenInventory();
        Inventory clicked = inventoryAt(player, rawSlot);
        int slot = slotOf(player, rawSlot);
        InventoryClickEvent event = creative
                ? new InventoryCreativeEvent(view, player, rawSlot, clicked, slot)
                : new InventoryClickEvent(view, player, rawSlot, clicked, slot);
        pluginManager.callEvent(event);
        if (event.isCancelled() || clicked == null) return;
        ItemStack item = clicked.getItem(slot);
        // Any uncancelled click just swaps the cursor with the slot; in Paper the result depends
        // on the click type and matching stacks merge.
        clicked.setItem(slot, player.getItemOnCursor());
        player.setItemOnCursor(item);
    }

    /** Lays one of the cursor item in each slot. */
    private void drag(Player player, int[] rawSlots) {
        ItemStack cursor = player.getItemOnCursor();
        Event event = new InventoryDragEvent(player.getOpenInventory(), player, cursor);
        pluginManager.callEvent(event);
        if (event.isCancelled() || cursor == null) return;
        for (int rawSlot : rawSlots) {
            Inventory inventory = inventoryAt(player, rawSlot);
            // Paper divides the cursor stack among the dragged slots; here each slot gets a clone
            // of the cursor stack and the cursor is emptied.
            if (inventory != null) inventory.setItem(slotOf(player, rawSlot), cursor.clone());
        }
        player.setItemOnCursor(null);
    }

    private void drop(Player player, int slot) {
        ItemStack stack = player.getInventory().getItem(slot);
        if (stack == null) return;
        Event event = new PlayerDropItemEvent(player, new Item(stack));
        pluginManager.callEvent(event);
        // No item entity is spawned; an uncancelled drop only empties the slot, where Paper throws
        // the stack into the world.
        if (!event.isCancelled()) player.getInventory().setItem(slot, null);
    }

    /** Main hand is slot 0, off hand slot 40. */
    private void swap(Player player) {
        Inventory inventory = player.getInventory();
        // Paper swaps the off hand with the held hotbar slot; this always treats slot 0 as the
        // main hand.
        Event event = new PlayerSwapHandItemsEvent(player, inventory.getItem(0), inventory.getItem(40));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        ItemStack main = inventory.getItem(0);
        inventory.setItem(0, inventory.getItem(40));
        inventory.setItem(40, main);
    }

    /** A client glitch: a copy of a view's item lands in the player's inventory or on the cursor, with no event. */
    private void copy(Player player, int rawSlot, String to) {
        ItemStack item = inventoryAt(player, rawSlot).getItem(slotOf(player, rawSlot));
        ItemStack copy = item == null ? null : item.clone();
        if (to.equals("cursor")) player.setItemOnCursor(copy);
        else player.getInventory().setItem(Integer.parseInt(to), copy);
    }

    private void view(Player player) {
        InventoryView view = player.getOpenInventory();
        print(player.getName() + " view " + view.getTitle());
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && !plain(item.getItemMeta().displayName()).isBlank()) print("  " + slot + " " + describe(item));
        }
    }

    private void inv(Player player) {
        print(player.getName() + " inventory");
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item != null) print("  " + slot + " " + describe(item));
        }
        if (player.getItemOnCursor() != null) print("  cursor " + describe(player.getItemOnCursor()));
    }

    /** Material, name, then each lore line after a bar. */
    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String lore = meta.lore() == null ? "" : meta.lore().stream().map(line -> " | " + plain(line)).collect(Collectors.joining());
        return item.getType() + " " + plain(meta.displayName()) + lore;
    }

    private static String plain(Component text) {
        return text == null ? "" : PlainTextComponentSerializer.plainText().serialize(text);
    }
}
