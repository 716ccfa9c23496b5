package me.bellaro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. Acceptances live in data.yml under players.<uuid>, and every acceptance is
 * also added to the list in acceptance-log.yml.
 */
public class RulesPlugin extends JavaPlugin implements Listener {
    private String currentRulesHash;
    private int rulesVersion;
    private File dataFile;
    private FileConfiguration data;
    private File acceptanceLogFile;
    private FileConfiguration acceptanceLog;
    /**
     * Set in onEnable, so it is null until the plugin is enabled.
     */
    private static RulesPlugin instance;
    private static final DateTimeFormatter ACCEPT_DATE_FORMAT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());
    private volatile boolean updateAvailable = false;
    private volatile boolean updateCheckFailed = false;
    private volatile String latestVersion = "";

    public static RulesPlugin getInstance() {
        return instance;
    }

    /**
     * A player's acceptance is valid only while this hash still matches. Any change to rule text
     * or order yields a new hash and invalidates all earlier acceptances. On failure it returns
     * the fixed marker "INVALID_HASH" and logs an error.
     */
    public String calculateRulesHash() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            StringBuilder content = new StringBuilder();
            // Each rule's toString is followed by a newline, so moving text from one rule to the
            // next still changes the hash.
            for (Object obj : getRulesList()) {
                content.append(obj.toString()).append("\n");
            }

            byte[] hash = digest.digest(content.toString().getBytes(StandardCharsets.UTF_8));

            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Two lowercase hex digits per byte, so the 32-byte digest becomes 64 characters.
                hex.append(String.format("%02x", b));
            }

            return hex.toString();
        } catch (Exception e) {
            getLogger().severe("Failed to calculate rules hash");
            return "INVALID_HASH";
        }
    }

    @Override
    public void onEnable() {
        instance = this;
        getLogger().info("RulesPlugin is live!");
        ensureConfigFile();
        // Invalid YAML stops startup before data.yml or the acceptance log is read or written.
        if (!loadRuntimeConfig()) {
            getLogger().severe("RulesPlugin was disabled because config.yml is invalid. Fix the YAML and start the server again.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Runs asynchronously. Until it finishes, joining ops see neither the update notice nor
        // the failure notice.
        checkForUpdates();

        // Load persistent data file
        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            dataFile.getParentFile().mkdirs();
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A freshly created empty file loads as an empty configuration.
        data = YamlConfiguration.loadConfiguration(dataFile);

        currentRulesHash = calculateRulesHash();
        rulesVersion = getConfig().getInt("rules-version", 1);
        // Rewrites old top-level UUID keys into players sections and saves data.yml.
        migrateLegacyData();

        acceptanceLogFile = new File(getDataFolder(), "acceptance-log.yml");
        if (!acceptanceLogFile.exists()) {
            acceptanceLogFile.getParentFile().mkdirs();
            try {
                acceptanceLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        acceptanceLog = YamlConfiguration.loadConfiguration(acceptanceLogFile);

        getServer().getPluginManager().registerEvents(new RulesGUI(this), this);
        getServer().getPluginManager().registerEvents(this, this);
        RulesGUI.startCleanupTask();
        Objects.requireNonNull(getCommand("rules"), "rules command is missing from plugin.yml")
                .setTabCompleter(new RulesTabCompleter());
    }

    private void ensureConfigFile() {
        // The default is written only when config.yml is absent, so an existing config is never
        // overwritten.
        if (!new File(getDataFolder(), "config.yml").exists()) {
            saveDefaultConfig();
        }
    }

    private boolean loadRuntimeConfig() {
        // The file is parsed into a throwaway object first, so invalid YAML leaves the loaded
        // settings in place instead of being replaced.
        if (!validateConfigFile()) {
            return false;
        }

        reloadConfig();
        // Version and hash are refreshed together, so changing either one on reload invalidates
        // existing acceptances.
        rulesVersion = getConfig().getInt("rules-version", 1);
        currentRulesHash = calculateRulesHash();
        warnAboutRulesConfig();
        return true;
    }

    private boolean validateConfigFile() {
        File configFile = new File(getDataFolder(), "config.yml");
        YamlConfiguration validation = new YamlConfiguration();
        try {
            validation.load(configFile);
            return true;
        } catch (IOException | InvalidConfigurationException e) {
            getLogger().severe("Could not load config.yml: " + e.getMessage());
            getLogger().severe("Your config was not overwritten. Fix indentation and YAML syntax, then run /rules reload or restart.");
            return false;
        }
    }

    /**
     * Never returns null. A missing rules key gives an empty list.
     */
    public List<?> getRulesList() {
        List<?> rules = getConfig().getList("rules");
        return rules == null ? List.of() : rules;
    }

    public Material matchConfiguredMaterial(String configured, Material fallback) {
        if (configured == null || configured.isBlank()) {
            return fallback;
        }

        // Example: " light-blue wool " becomes "LIGHT_BLUE_WOOL" before lookup.
        String normalized = configured.trim().replace('-', '_').replace(' ', '_').toUpperCase();
        Material material = Material.matchMaterial(normalized);
        if (material != null) {
            return material;
        }

        // fallback must not be null, since its name is used in the warning.
        getLogger().warning("Invalid material in config.yml: '" + configured + "'. Using " + fallback.name() + " instead.");
        return fallback;
    }

    private void warnAboutRulesConfig() {
        List<?> rules = getRulesList();
        if (rules.isEmpty()) {
            getLogger().warning("config.yml has no rules list. The GUI cannot open until rules are configured.");
            return;
        }

        for (int i = 0; i < rules.size(); i++) {
            Object obj = rules.get(i);
            // A list entry that is not a mapping, such as a plain string caused by bad
            // indentation, is reported and skipped.
            if (!(obj instanceof Map<?, ?> map)) {
                getLogger().warning("Rule #" + (i + 1) + " is not a valid YAML section. Check indentation under rules:.");
                continue;
            }

            if (!map.containsKey("title")) {
                getLogger().warning("Rule #" + (i + 1) + " is missing title. Check indentation under rules:.");
            }
            if (!map.containsKey("description")) {
                getLogger().warning("Rule #" + (i + 1) + " is missing description. Check indentation under rules:.");
            }
            if (map.containsKey("item")) {
                // Called only so that an invalid material is logged now. The result is discarded.
                matchConfiguredMaterial(Objects.toString(map.get("item"), ""), Material.PAPER);
            }
        }
    }

    public int getRulesVersion() {
        return rulesVersion;
    }

    /**
     * With create false this returns null when the player has no record.
     */
    private ConfigurationSection getPlayerSection(UUID uuid, boolean create) {
        String path = "players." + uuid;
        ConfigurationSection section = data.getConfigurationSection(path);
        if (section == null && create) {
            section = data.createSection(path);
        }
        return section;
    }

    public boolean hasAcceptedRules(UUID uuid) {
        ConfigurationSection section = data.getConfigurationSection("players." + uuid);
        if (section != null) {
            // A section without a version reads as -1, so it matches no positive rules-version.
            int acceptedVersion = section.getInt("version", -1);
            String storedHash = section.getString("hash", "");
            return acceptedVersion == rulesVersion && storedHash.equals(currentRulesHash);
        }

        // Old flat format: a top-level uuid key holding the hash. It counts only while
        // rules-version is still 1. A Boolean entry never counts.
        Object legacy = data.get(uuid.toString());
        if (legacy instanceof String storedHash) {
            return rulesVersion == 1 && storedHash.equals(currentRulesHash);
        }

        return false;
    }

    /**
     * True for any earlier record, whether current or outdated.
     */
    private boolean hasAcceptedBefore(UUID uuid) {
        if (data.getConfigurationSection("players." + uuid) != null) {
            return true;
        }
        Object legacy = data.get(uuid.toString());
        return legacy instanceof String || Boolean.TRUE.equals(legacy);
    }

    /**
     * No record means not outdated. A legacy Boolean entry is always outdated.
     */
    private boolean isAcceptanceOutdated(UUID uuid) {
        ConfigurationSection section = data.getConfigurationSection("players." + uuid);
        if (section != null) {
            int acceptedVersion = section.getInt("version", -1);
            String storedHash = section.getString("hash", "");
            return acceptedVersion != rulesVersion || !storedHash.equals(currentRulesHash);
        }

        Object legacy = data.get(uuid.toString());
        if (legacy instanceof String storedHash) {
            return rulesVersion > 1 || !storedHash.equals(currentRulesHash);
        }

        return Boolean.TRUE.equals(legacy);
    }

    /**
     * Writes the record in the current format and drops any legacy key. data.yml is saved
     * synchronously on every acceptance.
     */
    public void setAcceptedRules(UUID uuid, String name) {
        ConfigurationSection section = getPlayerSection(uuid, true);
        section.set("name", name);
        section.set("version", rulesVersion);
        section.set("hash", currentRulesHash);
        section.set("acceptedAt", Instant.now().toString());
        data.set(uuid.toString(), null);
        try {
            data.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void migrateLegacyData() {
        // Iterates over a copy because legacy keys are set to null inside the loop.
        for (String key : new ArrayList<>(data.getKeys(false))) {
            // Skips the players root and dotted paths. Keys that are not UUIDs are skipped further
            // down.
            if (key.equals("players") || key.contains(".")) {
                continue;
            }

            Object legacy = data.get(key);
            if (!(legacy instanceof String) && !(legacy instanceof Boolean)) {
                continue;
            }

            UUID uuid;
            try {
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue;
            }

            ConfigurationSection section = getPlayerSection(uuid, true);
            // Keeps an existing name. Otherwise the name becomes "Unknown".
            section.set("name", section.getString("name", "Unknown"));
            // Legacy records predate versioning and are treated as version 1.
            section.set("version", 1);

            if (legacy instanceof String storedHash) {
                section.set("hash", storedHash);
            } else {
                // A Boolean legacy record has no hash. "LEGACY" can never equal a 64-digit hex
                // hash, so those players must accept again.
                section.set("hash", "LEGACY");
            }
            data.set(key, null);
        }

        // Saved even when nothing was migrated.
        try {
            data.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ISO-8601 instants are shown in the server's time zone. Unparseable text is shown as is, and
     * blank input gives an empty string.
     */
    private String formatAcceptanceDate(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        try {
            return ACCEPT_DATE_FORMAT.format(Instant.parse(raw));
        } catch (Exception ignored) {
            return raw;
        }
    }

    private void checkForUpdates() {
        updateAvailable = false;
        updateCheckFailed = false;
        // Network I/O stays off the main thread. The flags are reset first so that a reload does
        // not keep stale results.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                URI uri = new URI("https://updates.example/latest.txt");
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(uri.toURL().openStream()))) {
                    // An empty response makes readLine return null. The resulting exception is
                    // reported as a failed check.
                    String latestVersion = reader.readLine().trim();
                    String currentVersion = getDescription().getVersion();
                    // Any difference counts as an update, including a remote version older than
                    // the running one.
                    if (!latestVersion.equals(currentVersion)) {
                        this.latestVersion = latestVersion;
                        updateAvailable = true;
                        getLogger().warning("[RulesPlugin] A new version is available: v" + latestVersion + " (current: v" + currentVersion + ")");
                    }
                }
            } catch (Exception e) {
                updateCheckFailed = true;
                getLogger().warning("[RulesPlugin] Could not reach the update API. The server may be offline or blocking outgoing connections.");
            }
        });
    }

    /**
     * Opens, appends one line and closes on every call.
     */
    public void logToFile(String message) {

        File logFile = new File(getDataFolder(), "rules.log");

        try {
            logFile.getParentFile().mkdirs();

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            try (FileWriter writer = new FileWriter(logFile, true)) {
                // ISO local date-time with the "T" separator replaced by a space.
                String timestamp = LocalDateTime.now().toString().replace("T", " ");
                writer.write("[" + timestamp + "] " + message + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds and rewrites the whole entries list on each acceptance. Keys are copied as Strings
     * because getMapList yields untyped maps.
     */
    public void logAcceptance(Player player) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("uuid", player.getUniqueId().toString());
        entry.put("name", player.getName());
        entry.put("version", rulesVersion);
        entry.put("hash", currentRulesHash);
        entry.put("acceptedAt", Instant.now().toString());

        List<Map<String, Object>> entries = new ArrayList<>();
        for (Map<?, ?> raw : acceptanceLog.getMapList("entries")) {
            Map<String, Object> copy = new HashMap<>();
            raw.forEach((k, v) -> copy.put(String.valueOf(k), v));
            entries.add(copy);
        }
        entries.add(entry);
        acceptanceLog.set("entries", entries);
        try {
            acceptanceLog.save(acceptanceLogFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String logMsg = "Player " + player.getName() + " (" + player.getUniqueId() + ") accepted rules v" + rulesVersion;
        getLogger().info(logMsg);
        logToFile(logMsg);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();


        // Captured before anything in this handler could change the record.
        boolean seenBefore = hasAcceptedBefore(uuid);

        if (!hasAcceptedRules(uuid)) {
            // Delay opening GUI by 20 ticks (1 second)
            Bukkit.getScheduler().runTaskLater(this, () -> {
                RulesGUI.openRulesGUI(player);
            }, 20L);

            // Only players with some earlier record, current or outdated, get the update message.
            // First-time players just see the GUI.
            if (seenBefore || isAcceptanceOutdated(uuid)) {
                String msg = getConfig().getString("rules-updated-message",
                        "§cThe rules have been updated. Please review and accept them again.");
                player.sendMessage(msg);
            }
        }

        if (player.isOp() && updateAvailable) {
            player.sendMessage("§e[RulesPlugin] A new version is available: §bv" + latestVersion + " §7(current: v" + getDescription().getVersion() + ")");
            player.sendMessage("§7Modrinth: §9https://modrinth.com/plugin/rulesplugin");
            player.sendMessage("§7SpigotMC: §9https://www.spigotmc.org/resources/rules-plugin.124135/");
        }

        if (player.isOp() && updateCheckFailed) {
            player.sendMessage(getConfig().getString("update-check-failed-message",
                    "§e[RulesPlugin] Could not reach the update API. Offline servers can ignore this; the plugin will keep working."));
        }

    }



    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }

        if (args.length == 0) {
            RulesGUI.openRulesViewOnlyGUI(player);
            return true;
        }

        String sub = args[0].toLowerCase();

        switch (sub) {
            case "logs" -> {
                if (!player.hasPermission("rulespl.seelogs")) {
                    String msg = getConfig().getString("no-permission-logs", "§cYou don't have permission to see the logs.");
                    player.sendMessage(msg);
                    return true;
                }
                // "/rules logs" shows the newest entries. "logs 3" or "logs v3" filters by
                // version, and a third argument picks the page. A non-numeric second argument
                // lists all versions from page 1, and 0 also means all versions.
                boolean showRecent = (args.length == 1);
                int versionFilter = 0;
                int page = 1;
                if (args.length >= 2) {
                    String arg = args[1].toLowerCase();
                    if (arg.startsWith("v")) arg = arg.substring(1);
                    try {
                        versionFilter = Integer.parseInt(arg);
                        showRecent = false;
                    } catch (NumberFormatException ignored) {
                        try {
                            page = Math.max(1, Integer.parseInt(args[1]));
                            showRecent = false;
                        } catch (NumberFormatException ignored2) {
                        }
                    }
                }
                if (args.length >= 3) {
                    try {
                        page = Math.max(1, Integer.parseInt(args[2]));
                    } catch (NumberFormatException ignored) {
                    }
                }
                String versionFilterStr = String.valueOf(versionFilter);

                List<Map<String, Object>> entries = new ArrayList<>();
                for (Map<?, ?> raw : acceptanceLog.getMapList("entries")) {
                    Map<String, Object> copy = new HashMap<>();
                    raw.forEach((k, v) -> copy.put(String.valueOf(k), v));
                    entries.add(copy);
                }
                // Newest first. If either timestamp fails to parse, the raw strings are compared
                // in reverse.
                entries.sort((a, b) -> {
                    String sa = Objects.toString(a.getOrDefault("acceptedAt", ""));
                    String sb = Objects.toString(b.getOrDefault("acceptedAt", ""));
                    try {
                        return Instant.parse(sb).compareTo(Instant.parse(sa));
                    } catch (Exception ignored) {
                        return sb.compareTo(sa);
                    }
                });
                if (showRecent) {
                    // At least 1, even if the config sets zero or a negative number.
                    int recentLimit = Math.max(1, getConfig().getInt("logs-recent-limit", 5));
                    if (entries.isEmpty()) {
                        String msg = getConfig().getString("log-empty-message", "§cNo one has accepted the rules yet.");
                        player.sendMessage(msg);
                        return true;
                    }
                    List<String> header = getConfig().getStringList("logs-header");
                    List<String> footer = getConfig().getStringList("logs-footer");
                    String playerLine = getConfig().getString("logs-player-line", " §8- §f{name} §7v{version} {date}");
                    String recentLine = getConfig().getString("logs-recent-line", "§7Showing {count} most recent acceptances");
                    header.forEach(player::sendMessage);
                    player.sendMessage(recentLine.replace("{count}", String.valueOf(Math.min(recentLimit, entries.size()))));
                    int shown = 0;
                    for (Map<String, Object> entry : entries) {
                        if (shown >= recentLimit) break;
                        String name = Objects.toString(entry.getOrDefault("name", "Unknown"));
                        String version = Objects.toString(entry.getOrDefault("version", "?"));
                        String date = formatAcceptanceDate(Objects.toString(entry.getOrDefault("acceptedAt", "")));
                        String line = playerLine.replace("{name}", name).replace("{version}", version).replace("{date}", date);
                        player.sendMessage(line);
                        shown++;
                    }
                    footer.forEach(player::sendMessage);
                    return true;
                }
                if (versionFilter > 0) {
                    // Compared as text, so a stored number 3 matches the argument "3".
                    entries.removeIf(m -> !Objects.toString(m.getOrDefault("version", ""), "").equals(versionFilterStr));
                }
                if (entries.isEmpty()) {
                    String msg = getConfig().getString("log-empty-message", "§cNo one has accepted the rules yet.");
                    player.sendMessage(msg);
                    return true;
                }
                int pageSize = Math.max(1, getConfig().getInt("logs-page-size", 8));
                // Rounds up. For example, 17 entries with page size 8 give 3 pages, and a larger
                // page request is clamped to 3.
                int totalPages = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
                if (page > totalPages) page = totalPages;
                // For page 3 of 17 entries, the slice is indices 16 to 17, one entry.
                int start = (page - 1) * pageSize;
                int end = Math.min(start + pageSize, entries.size());
                List<String> header = getConfig().getStringList("logs-header");
                List<String> footer = getConfig().getStringList("logs-footer");
                String playerLine = getConfig().getString("logs-player-line", " §8- §f{name} §7v{version} {date}");
                String pageLine = getConfig().getString("logs-page-line", "§7Page {page}/{pages} for version {version}");
                header.forEach(player::sendMessage);
                pageLine = pageLine.replace("{page}", String.valueOf(page))
                        .replace("{pages}", String.valueOf(totalPages))
                        .replace("{version}", versionFilter > 0 ? String.valueOf(versionFilter) : "all");
                player.sendMessage(pageLine);
                for (Map<String, Object> entry : entries.subList(start, end)) {
                    String name = Objects.toString(entry.getOrDefault("name", "Unknown"));
                    String version = Objects.toString(entry.getOrDefault("version", "?"));
                    String date = formatAcceptanceDate(Objects.toString(entry.getOrDefault("acceptedAt", "")));
                    String line = playerLine.replace("{name}", name).replace("{version}", version).replace("{date}", date);
                    player.sendMessage(line);
                }
                footer.forEach(player::sendMessage);
                return true;
            }

            case "reload" -> {
                if (!sender.hasPermission("rulespl.reload")) {
                    String msg = getConfig().getString("no-permission-reload", "§cYou don't have permission to reload the plugin.");
                    sender.sendMessage(msg);
                    return true;
                }
                // On failure the old settings and the in-memory acceptance log are both kept.
                if (!loadRuntimeConfig()) {
                    sender.sendMessage("§cRulesPlugin reload failed: config.yml has invalid YAML. Current settings were kept.");
                    return true;
                }
                // Re-reads the log from disk so edits made while the server runs show up.
                acceptanceLog = YamlConfiguration.loadConfiguration(acceptanceLogFile);
                Bukkit.getOnlinePlayers().forEach(p -> {
                    // Anyone whose acceptance no longer matches the reloaded rules is prompted
                    // again at once.
                    if (!hasAcceptedRules(p.getUniqueId())) {
                        p.sendMessage(getConfig().getString("rules-updated-message",
                                "§cThe rules have been updated. Please review and accept them again."));
                        Bukkit.getScheduler().runTaskLater(this, () -> RulesGUI.openRulesGUI(p), 1L);
                    }
                });
                String msg = getConfig().getString("reload-message", "§aRulesPlugin configuration reloaded.");
                sender.sendMessage(msg);
                return true;
            }

            case "show" -> {
                if (!sender.hasPermission("rulespl.show")) {
                    String msgShow = getConfig().getString("no-permission-show", "§cYou don't have permission to show the rules GUI.");
                    sender.sendMessage(msgShow);
                    return true;
                }

                if (args.length < 2) {
                    // The forced GUI opens for every online player, whether or not they have
                    // accepted.
                    Bukkit.getOnlinePlayers().forEach(RulesGUI::openForcedRulesGUI);
                    String msgAll = getConfig().getString("show-everyone-message", "§aRules GUI shown to all players.");
                    player.sendMessage(msgAll);
                    return true;
                }

                String target = args[1];
                if (target.equalsIgnoreCase("everyone")) {
                    Bukkit.getOnlinePlayers().forEach(RulesGUI::openForcedRulesGUI);
                    String msgAll = getConfig().getString("show-everyone-message", "§aRules GUI shown to all players.");
                    player.sendMessage(msgAll);
                } else {
                    Player targetPlayer = Bukkit.getPlayerExact(target);
                    if (targetPlayer == null) {
                        String notFound = getConfig().getString("player-not-found-message", "§cPlayer \"{player}\" not found.")
                                .replace("{player}", target);
                        player.sendMessage(notFound);
                        return true;
                    }
                    RulesGUI.openForcedRulesGUI(targetPlayer);
                    String msgSingle = getConfig().getString("show-player-message", "§aRules GUI shown to {player}.")
                            .replace("{player}", targetPlayer.getName());
                    player.sendMessage(msgSingle);
                }
                return true;
            }


            default -> {
                String usageMsg = getConfig().getString("usage-message", "§cUsage: /rules [logs|reload|show]");
                player.sendMessage(usageMsg);
                return true;
            }
        }
    }

}
