/*
 * The plugin's main class runs an asynchronous version check, loads or creates data.yml (one true
 * flag per accepted player UUID), and registers the menu listener, itself and the tab completer.
 * On join, players without the flag get the accept menu after a short delay, and operators hear
 * about a differing published version. /rules opens the view-only menu, lists accepted names
 * parsed back from rules.log, or reloads the config. logToFile appends the timestamped lines that
 * the logs subcommand reads.
 */
package me.bellaro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class RulesPlugin extends JavaPlugin implements Listener {
    private File dataFile;
    private FileConfiguration data;

    private static RulesPlugin instance;

    public static RulesPlugin getInstance() {
        return instance;
    }

    /**
     * Volatile because the asynchronous check writes these fields while join handling reads them
     * on the main thread.
     */
    private volatile boolean updateAvailable = false;
    private volatile String latestVersion = "";



    @Override
    public void onEnable() {
        checkForUpdates();
        instance = this;
        getLogger().info("RulesPlugin is live!");
        saveDefaultConfig();

        // Setup data.yml
        dataFile = new File(getDataFolder(), "data.yml");
        // An empty file is created up front, so loading succeeds and later saves have a target.
        if (!dataFile.exists()) {
            dataFile.getParentFile().mkdirs();
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);

        getServer().getPluginManager().registerEvents(new RulesGUI(this), this);
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("rules").setTabCompleter(new RulesTabCompleter());
    }

    public boolean hasAcceptedRules(UUID uuid) {
        // Keys are UUID strings, and a player with no entry reads as not accepted.
        return data.getBoolean(uuid.toString(), false);
    }

    public void setAcceptedRules(UUID uuid) {
        // The whole file is rewritten on each acceptance; if saving fails, the stack trace is
        // printed and the in-memory flag stays set.
        data.set(uuid.toString(), true);
        try {
            data.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void checkForUpdates() {
        // Runs off the main thread because it blocks on network I/O.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                URI uri = new URI("https://updates.example/latest.txt");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(uri.toURL().openStream()))) {
                    // Only the first line is read, and any difference from the running version
                    // counts as an update, not just a newer one; a missing line or a failed
                    // request ends in the warning below.
                    latestVersion = reader.readLine().trim();
                    String currentVersion = getPluginMeta().getVersion();

                    if (!latestVersion.equals(currentVersion)) {
                        updateAvailable = true;
                        getLogger().warning("[RulesPlugin] A new version is available: v" + latestVersion + " (current: v" + currentVersion + ")");
                    }
                }
            } catch (Exception e) {
                getLogger().warning("[RulesPlugin] Could not check for updates.");
            }
        });
    }

    public void logToFile(String message) {
        File logFile = new File(getDataFolder(), "rules.log");
        try {
            logFile.getParentFile().mkdirs();
            if (!logFile.exists()) logFile.createNewFile();
            try (FileWriter fw = new FileWriter(logFile, true)) {
                // The ISO 'T' between date and time becomes a space.
                String timestamp = LocalDateTime.now().toString().replace("T", " ");
                fw.write("[" + timestamp + "] " + message + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!hasAcceptedRules(player.getUniqueId())) {
            // A 20-tick delay (about one second) before opening the accept menu.
            Bukkit.getScheduler().runTaskLater(this, () -> RulesGUI.openRulesGUI(player), 20L);
        }

        if (player.isOp() && updateAvailable) {
            player.sendMessage("§e[RulesPlugin] A new version is available: §bv" + latestVersion + " §7(current: v" + getPluginMeta().getVersion() + ")");
            player.sendMessage("§7Download it at: §9https://www.spigotmc.org/resources/rules-plugin.124135/");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }

        // With no arguments the menu opens view-only; a player who has not accepted still keeps
        // the accept button.
        if (args.length == 0) {
            RulesGUI.openRulesViewOnlyGUI(player);
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("logs")) {
            if (!(sender instanceof Player)) return true;
            if (!player.hasPermission("rulespl.seelogs")) {
                String msg = getConfig().getString("no-permission-logs", "§cYou don't have permission to see the logs.");
                player.sendMessage(msg);
                return true;
            }

            File logFile = new File(getDataFolder(), "rules.log");
            if (!logFile.exists()) {
                String msg = getConfig().getString("log-empty-message", "§cNo one has accepted the rules yet.");
                player.sendMessage(msg);
                return true;
            }

            List<String> header = getConfig().getStringList("logs-header");
            List<String> footer = getConfig().getStringList("logs-footer");
            String playerLine = getConfig().getString("logs-player-line", " §8- §f{name}");

            header.forEach(player::sendMessage);

            try (Stream<String> lines = Files.lines(logFile.toPath())) {
                lines.forEach(line -> {
                    if (line.contains("Player ")) {
                        // The name is the text between "Player " (7 characters) and the first "
                        // (", so "Player Steve (uuid) has accepted" yields "Steve".
                        String name = line.substring(line.indexOf("Player ") + 7, line.indexOf(" ("));
                        player.sendMessage(playerLine.replace("{name}", name));
                    }
                });
            } catch (IOException e) {
                String msg = getConfig().getString("log-error-message", "§cError reading log file.");
                player.sendMessage(msg);
                e.printStackTrace();
            }

            footer.forEach(player::sendMessage);
            return true;
        }

        // Only players reach this point, because console senders were turned away at the top.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("rulespl.reload")) {
                String msg = getConfig().getString("no-permission-reload", "§cYou don't have permission to reload the plugin.");
                sender.sendMessage(msg);
                return true;
            }

            reloadConfig();
            String msg = getConfig().getString("reload-message", "§aRulesPlugin configuration reloaded.");
            sender.sendMessage(msg);
            return true;
        }

        // Any other argument combination falls through to the usage message.
        String usageMsg = getConfig().getString("usage-message", "§cUsage: /rules [logs|reload]");
        player.sendMessage(usageMsg);
        return true;
    }
}
