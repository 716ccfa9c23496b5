/*
 * Drives the versioned rules plugin end to end through console lines against the Server. It checks
 * the printed lines and the YAML files in the data folder: config.yml, data.yml with a players
 * section of per-UUID records, acceptance-log.yml with an entries list, and rules.log. An
 * acceptance is tied to rules-version and to a hash of the rules from calculateRulesHash, so
 * changing either prompts players again. The tests also cover the page and accept buttons, the
 * logs, reload and show subcommands, and the removal of menu items copied out of the menu. run
 * drops the invalid-material warning that each render of CONFIG repeats.
 */
package me.bellaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plugin, started from plugin.yml on the stand-in server and driven by console lines. */
class RulesPluginTest {
    /** Nine rules, so two pages: no title, a blank punishment and an invalid item in the second, the third not a map. */
    private static final String CONFIG = """
            rules-version: 1
            gui-title: Rules
            logs-header: ["Accepted:"]
            logs-recent-limit: 2
            logs-page-size: 2
            rules:
              - {title: R1, description: d1, punishment: p1, item: " light-blue wool "}
              - {description: d2, punishment: "  ", item: NOT_A_THING}
              - just a string
            """ + "  - {title: R4, description: d4}\n".repeat(5) + "  - {title: R9, item: tnt}\n";

    /**
     * A fresh empty folder per test; the plugin's files live in its RulesPlugin subfolder.
     */
    @TempDir
    File plugins;
    private Server server;

    private File file(String name) {
        return new File(plugins, "RulesPlugin/" + name);
    }

    /**
     * Offline-style UUID from the player name, used to find each player's record in data.yml and
     * in the logs.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()).toString();
    }

    /**
     * config.yml must exist before start because the plugin reads it while enabling; null keeps
     * whatever an earlier start left.
     */
    private void start(String config) throws Exception {
        if (config != null) {
            file("").mkdirs();
            Files.writeString(file("config.yml").toPath(), config);
        }
        server = Server.start(getClass().getClassLoader(), plugins, false);
        server.run("tick 0");
    }

    /** Runs console lines and gives what they printed, without the invalid-material warnings of each render. */
    private List<String> run(String... lines) throws Exception {
        int from = server.output().size();
        for (String line : lines) server.run(line);
        List<String> out = new ArrayList<>(server.output().subList(from, server.output().size()));
        // CONFIG's NOT_A_THING item warns on every render, so those lines are dropped to keep each
        // assertion about the action itself.
        out.removeIf(line -> line.startsWith("WARN [RulesPlugin] Invalid material"));
        return out;
    }

    /**
     * Reads the file fresh from disk, so assertions see what the plugin saved, not what it holds
     * in memory.
     */
    private YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    @Test
    void startWritesMissingFilesAndRegistersRulesWithItsCompleter() throws Exception {
        // From an empty folder, start writes all three YAML files.
        start(null);
        assertTrue(file("config.yml").isFile() && file("data.yml").isFile() && file("acceptance-log.yml").isFile());
        assertInstanceOf(RulesTabCompleter.class, RulesPlugin.getInstance().getCommand("rules").getTabCompleter());
        server.stop();
        start(CONFIG);
        // An existing config.yml is left exactly as written.
        assertEquals(CONFIG, Files.readString(file("config.yml").toPath()));
        // Rules are numbered from 1 by list position and checked in order: #2 lacks a title and
        // has an invalid item, #3 is a plain string, and #9 lacks a description. The filter keeps
        // the rule warnings and the material warning.
        assertEquals(List.of("WARN [RulesPlugin] Rule #2 is missing title. Check indentation under rules:.",
                "WARN [RulesPlugin] Invalid material in config.yml: 'NOT_A_THING'. Using PAPER instead.",
                "WARN [RulesPlugin] Rule #3 is not a valid YAML section. Check indentation under rules:.",
                "WARN [RulesPlugin] Rule #9 is missing description. Check indentation under rules:."),
                server.output().stream().filter(line -> line.startsWith("WARN [RulesPlugin] R") || line.contains("NOT_A")).toList());
    }

    @Test
    void invalidYamlDisablesThePluginBeforeDataFiles() throws Exception {
        // An unclosed flow list makes config.yml invalid YAML.
        start("rules: [\n");
        assertTrue(server.output().contains("ERROR [RulesPlugin] RulesPlugin was disabled because config.yml is invalid. Fix the YAML and start the server again."));
        // The plugin stops before creating either data file, and the server then refuses /rules
        // because the plugin is disabled.
        assertFalse(file("data.yml").exists() || file("acceptance-log.yml").exists());
        assertEquals(List.of("Steve <- Cannot execute command 'rules' in plugin RulesPlugin - plugin is disabled."),
                run("join Steve", "tick 20", "chat Steve /rules"));
    }

    @Test
    void legacyRecordsAreMigratedAndOutdatedOnesPromptAgain() throws Exception {
        start(CONFIG);
        // Hash of CONFIG's rules, used to write a legacy record that still matches them.
        String hash = RulesPlugin.getInstance().calculateRulesHash();
        server.stop();
        // The legacy data.yml maps a UUID straight to a hash string for Steve, or to true for
        // Alex.
        Files.writeString(file("data.yml").toPath(), uuid("Steve") + ": \"" + hash + "\"\n" + uuid("Alex") + ": true\n");
        start(null);
        YamlConfiguration data = yaml("data.yml");
        // After migration, only the players section remains at the top level.
        assertEquals(List.of("players"), List.copyOf(data.getKeys(false)));
        // A legacy hash string keeps its hash and gets the name Unknown and the current version 1.
        assertEquals(Map.of("name", "Unknown", "version", 1, "hash", hash), Map.of("name", data.getString("players." + uuid("Steve") + ".name"),
                "version", data.getInt("players." + uuid("Steve") + ".version", 0), "hash", data.getString("players." + uuid("Steve") + ".hash")));
        // A legacy true carries no hash to compare, so it is marked LEGACY.
        assertEquals("LEGACY", data.getString("players." + uuid("Alex") + ".hash"));
        // Steve's migrated hash matches, so he gets neither a prompt nor a menu.
        assertEquals(List.of(), run("join Steve", "tick 20"));
        // Alex is told at join that the rules changed, but the menu still waits for the 20th tick.
        assertEquals(List.of("Alex <- §cThe rules have been updated. Please review and accept them again."), run("join Alex", "tick 19"));
        assertEquals(List.of("Alex opens Rules (Page 1/2)"), run("tick"));
    }

    @Test
    void menuShowsRulesWithFallbacks() throws Exception {
        start(CONFIG);
        // Rule 2 has no title, so it shows as §eRule 2, and its blank punishment adds no lore
        // line. The padded, hyphenated " light-blue wool " becomes LIGHT_BLUE_WOOL.
        assertEquals(List.of("Steve view Rules (Page 1/2)", "  10 LIGHT_BLUE_WOOL R1 | d1 | p1", "  12 PAPER §eRule 2 | d2",
                "  16 PAPER R4 | d4", "  28 PAPER R4 | d4", "  30 PAPER R4 | d4", "  32 PAPER R4 | d4", "  34 PAPER R4 | d4",
                "  49 EMERALD_BLOCK §aClick here to accept the rules", "  53 ARROW §aNext Page >"),
                run("join Steve", "tick 20", "view Steve").subList(1, 11));
        server.stop();
        // This config has a version but no rules, so the join menu is replaced by an error
        // message.
        start("rules-version: 1\n");
        assertEquals(List.of("Alex <- §cRulesPlugin could not open the rules menu because config.yml has no valid rules."),
                run("join Alex", "tick 20"));
    }

    @Test
    void taggedButtonsTurnPagesWithoutReopen() throws Exception {
        start(CONFIG);
        run("join Steve", "tick 20");
        // The next arrow closes page 1 and opens page 2 at once. Page 2 keeps the accept button at
        // 49 and has a previous arrow at 45 instead of a next arrow.
        assertEquals(List.of("Steve closes Rules (Page 1/2)", "Steve opens Rules (Page 2/2)", "Steve view Rules (Page 2/2)",
                "  10 TNT R9", "  45 ARROW §a< Previous Page", "  49 EMERALD_BLOCK §aClick here to accept the rules"),
                run("click Steve 53", "view Steve"));
        // The close caused by turning the page is not taken as the player leaving, so no reopen
        // follows within 10 ticks.
        assertEquals(List.of(), run("tick 10"));
        assertEquals(List.of("Steve closes Rules (Page 2/2)", "Steve opens Rules (Page 1/2)"), run("click Steve 45", "tick 10"));
        // Slot 0 is not a button, yet clicking it redraws the same page by closing and reopening
        // it.
        assertEquals(List.of("Steve closes Rules (Page 1/2)", "Steve opens Rules (Page 1/2)"), run("click Steve 0", "tick 10"));
        assertTrue(run("click Steve 49").contains("Steve <- §aYou've accepted the server rules!"));
    }

    @Test
    void acceptWithCurrentTokenRecordsEverywhere() throws Exception {
        start(CONFIG);
        // The log line names the accepted rules version.
        String logLine = "Player Steve (" + uuid("Steve") + ") accepted rules v1";
        assertEquals(List.of("Steve closes Rules (Page 1/2)", "Steve <- §aYou've accepted the server rules!",
                "Steve sound UI_TOAST_CHALLENGE_COMPLETE", "[RulesPlugin] " + logLine), run("join Steve", "tick 20", "click Steve 49").subList(1, 5));
        String hash = RulesPlugin.getInstance().calculateRulesHash();
        YamlConfiguration data = yaml("data.yml");
        String record = "players." + uuid("Steve") + ".";
        // The record holds the name, the version and the hash of the accepted rules.
        assertEquals(List.of("Steve", 1, hash), List.of(data.getString(record + "name"), data.getInt(record + "version", 0), data.getString(record + "hash")));
        // acceptedAt ends with Z, as a UTC ISO-8601 instant does.
        assertTrue(data.getString(record + "acceptedAt").endsWith("Z"));
        // acceptance-log.yml holds one entry per acceptance under entries.
        Map<?, ?> entry = yaml("acceptance-log.yml").getMapList("entries").get(0);
        assertEquals(List.of(uuid("Steve"), "Steve", 1, hash), List.of(entry.get("uuid"), entry.get("name"), entry.get("version"), entry.get("hash")));
        assertTrue(Files.readString(file("rules.log").toPath()).endsWith("] " + logLine + "\n"));
        // After accepting, the menu's close triggers no reopen.
        assertEquals(List.of(), run("tick 10"));
    }

    @Test
    void staleTokenOnlyRerenders() throws Exception {
        start(CONFIG);
        run("join Steve", "tick 20");
        Player steve = Bukkit.getPlayerExact("Steve");
        // Keeps the page-1 view so a click can be sent to it after the page has turned.
        InventoryView firstPage = steve.getOpenInventory();
        run("click Steve 53");
        // Fires a click on the old view's accept slot directly. The plugin does not accept it and
        // only redraws page 2.
        server.getPluginManager().callEvent(new InventoryClickEvent(firstPage, steve, 49, firstPage.getTopInventory(), 49));
        assertEquals(List.of("Steve closes Rules (Page 2/2)", "Steve opens Rules (Page 2/2)"), server.output().subList(server.output().size() - 2, server.output().size()));
        // Nothing was saved: data.yml has no players section.
        assertEquals(null, yaml("data.yml").getConfigurationSection("players"));
        // The accept button of the current page still works.
        assertTrue(run("click Steve 49").contains("Steve <- §aYou've accepted the server rules!"));
    }

    @Test
    void closingBeforeAcceptingReopensAfterFiveTicks() throws Exception {
        start(CONFIG);
        run("join Steve", "tick 20", "click Steve 53", "close Steve");
        // After closing before accepting, nothing happens for four ticks.
        assertEquals(List.of(), run("tick 4"));
        // The fifth tick reopens the page the player was on, page 2.
        assertEquals(List.of("Steve opens Rules (Page 2/2)"), run("tick"));
        // Once the player has accepted, closing the view-only /rules menu reopens nothing.
        run("click Steve 49", "chat Steve /rules", "close Steve");
        assertEquals(List.of(), run("tick 10"));
    }

    @Test
    void commandsOtherThanRulesAreBlockedUntilAccepted() throws Exception {
        start(CONFIG);
        // /Rules foo reaches the command regardless of case and prints the usage, which lists
        // show.
        assertEquals(List.of("Steve <- §cYou must accept the rules before doing anything!", "Steve <- §cUsage: /rules [logs|reload|show]"),
                run("join Steve", "chat Steve /spawn", "chat Steve /Rules foo"));
        run("tick 20", "click Steve 49");
        assertEquals(List.of("Steve <- Unknown command. Type \"/help\" for help."), run("chat Steve /spawn"));
    }

    @Test
    void rulesOpensViewOnlyMenu() throws Exception {
        start(CONFIG);
        // Before the join timer fires, /rules opens a view-only menu with nothing at 49.
        List<String> out = run("join Kim", "chat Kim /rules", "view Kim");
        assertEquals(List.of("Kim opens Rules (Page 1/2)", "Kim sound ITEM_BOOK_PAGE_TURN"), out.subList(0, 2));
        assertFalse(out.stream().anyMatch(line -> line.startsWith("  49 ")));
        // A player who still has to accept keeps the accept button.
        assertTrue(run("tick 20", "chat Kim /rules", "view Kim").contains("  49 EMERALD_BLOCK §aClick here to accept the rules"));
    }

    @Test
    void logsShowRecentOrOneVersionByPage() throws Exception {
        start(CONFIG);
        // Olivia is op; all three get the accepting menu at tick 20.
        run("op Olivia", "join Olivia", "join Alex", "join Sam", "tick 20");
        // Alex lacks the logs permission, while the op Olivia passes the check and sees the empty
        // log.
        assertEquals(List.of("Alex <- §cYou don't have permission to see the logs."), run("chat Alex /rules logs"));
        assertEquals(List.of("Olivia <- §cNo one has accepted the rules yet."), run("chat Olivia /rules logs"));
        run("click Alex 49", "click Sam 49", "click Olivia 49");
        List<String> recent = run("chat Olivia /rules logs");
        // With three acceptances and logs-recent-limit 2, a bare logs prints the header, a count
        // line and two entries, four lines in all, since CONFIG sets no footer.
        assertEquals(List.of("Olivia <- Accepted:", "Olivia <- §7Showing 2 most recent acceptances"), recent.subList(0, 2));
        assertEquals(4, recent.size());
        // v1 selects version 1. Page 9 is clamped to the last page: three entries at
        // logs-page-size 2 make two pages.
        assertEquals("Olivia <- §7Page 2/2 for version 1", run("chat Olivia /rules logs v1 9").get(1));
        // Index 2 is the first entry. Alex, who accepted first, is alone on page 2, so entries run
        // newest first.
        assertTrue(run("chat Olivia /rules logs 1 2").get(2).startsWith("Olivia <-  §8- §fAlex §7v1 "));
        // A word that is not a version falls back to all versions, page 1.
        assertEquals("Olivia <- §7Page 1/2 for version all", run("chat Olivia /rules logs abc").get(1));
        // Version 2 has no entries, so the empty message appears.
        assertEquals(List.of("Olivia <- §cNo one has accepted the rules yet."), run("chat Olivia /rules logs 2"));
    }

    @Test
    void reloadKeepsSettingsOnBadYamlAndPromptsOnChangedRules() throws Exception {
        start(CONFIG);
        // Steve accepts here, so any later prompt comes only from changed rules.
        run("join Steve", "tick 20", "click Steve 49");
        assertEquals(List.of("Steve <- §cYou don't have permission to reload the plugin."), run("chat Steve /rules reload"));
        // Broken YAML for the first reload.
        Files.writeString(file("config.yml").toPath(), "rules: [\n");
        run("perm Steve rulespl.reload");
        assertTrue(run("chat Steve /rules reload").contains("Steve <- §cRulesPlugin reload failed: config.yml has invalid YAML. Current settings were kept."));
        // The rules loaded before the failed reload still serve /rules.
        assertEquals(List.of("Steve opens Rules (Page 1/2)", "Steve sound ITEM_BOOK_PAGE_TURN"), run("chat Steve /rules"));
        String hash = RulesPlugin.getInstance().calculateRulesHash();
        // rules-version stays 1 but the text of five rules changes, so the hash changes.
        Files.writeString(file("config.yml").toPath(), CONFIG.replace("d4", "d5"));
        List<String> out = run("chat Steve /rules reload", "tick");
        assertNotEquals(hash, RulesPlugin.getInstance().calculateRulesHash());
        // The update prompt comes before the reload message. On the next tick Steve's view-only
        // menu is closed and the accepting menu opens.
        assertEquals(List.of("Steve <- §cThe rules have been updated. Please review and accept them again.",
                "Steve <- §aRulesPlugin configuration reloaded.", "Steve closes Rules (Page 1/2)", "Steve opens Rules (Page 1/2)"), out.subList(out.size() - 4, out.size()));
        run("click Steve 49");
        // After Steve accepts the new hash, only the version rises to 2, and that alone prompts
        // him again.
        Files.writeString(file("config.yml").toPath(), CONFIG.replace("d4", "d5").replace("rules-version: 1", "rules-version: 2"));
        assertTrue(run("chat Steve /rules reload").contains("Steve <- §cThe rules have been updated. Please review and accept them again."));
    }

    @Test
    void showForcesAcceptingMenu() throws Exception {
        start(CONFIG);
        run("join Steve", "join Alex", "tick 20", "click Steve 49", "click Alex 49");
        // show needs rulespl.show, even for a player who has accepted.
        assertEquals(List.of("Steve <- §cYou don't have permission to show the rules GUI."), run("chat Steve /rules show"));
        run("perm Steve rulespl.show");
        assertEquals(List.of("Steve <- §cPlayer \"Nobody\" not found."), run("chat Steve /rules show Nobody"));
        // The name is matched regardless of case. The target gets an accepting menu on the next
        // tick even though Alex has already accepted.
        assertEquals(List.of("Steve <- §aRules GUI shown to Alex.", "Alex opens Rules (Page 1/2)"), run("chat Steve /rules show alex", "tick"));
        assertTrue(run("view Alex").contains("  49 EMERALD_BLOCK §aClick here to accept the rules"));
        // everyone closes Alex's open menu at once, then on the next tick opens one for each
        // online player in join order.
        assertEquals(List.of("Alex closes Rules (Page 1/2)", "Steve <- §aRules GUI shown to all players.", "Steve opens Rules (Page 1/2)",
                "Alex opens Rules (Page 1/2)"), run("chat Steve /rules show everyone", "tick"));
    }

    @Test
    void menuItemsAreRemovedWhereverTheyLeak() throws Exception {
        start(CONFIG);
        // Five ticks after the menu opened at the 20th.
        run("join Steve", "tick 25");
        List<String> empty = List.of("Steve inventory");
        // copy mimics a client glitch that fires no event. A copy of the R1 item put in slot 0 is
        // still there 14 ticks later.
        assertEquals(List.of("Steve inventory", "  0 LIGHT_BLUE_WOOL R1 | d1 | p1"), run("copy Steve 10 0", "tick 14", "inv Steve"));
        // One tick more and the copy is gone.
        assertEquals(empty, run("tick", "inv Steve"));
        // Each line copies a menu item somewhere and then tries a way out: dropping, swapping
        // hands, dragging, a creative click, a click outside the window at -999, and quitting. The
        // item never remains.
        assertEquals(empty, run("copy Steve 10 3", "drop Steve 3", "inv Steve"));
        assertEquals(empty, run("copy Steve 10 0", "swap Steve", "inv Steve"));
        assertEquals(empty, run("copy Steve 10 cursor", "drag Steve 60", "inv Steve"));
        assertEquals(empty, run("copy Steve 10 cursor", "creative Steve 60", "inv Steve"));
        assertEquals(empty, run("copy Steve 10 cursor", "click Steve -999", "inv Steve"));
        assertEquals(empty, run("copy Steve 10 5", "quit Steve", "inv Steve"));
        // Outside the menu, a click with a menu item on the cursor leaves the player's own item in the slot.
        run("join Steve", "tick 20");
        // Takes a menu item to put on the cursor after the menu has closed.
        ItemStack menuItem = Bukkit.getPlayerExact("Steve").getOpenInventory().getTopInventory().getItem(10);
        run("click Steve 49");
        Bukkit.getPlayerExact("Steve").getInventory().setItem(3, new ItemStack(Material.BOOK));
        Bukkit.getPlayerExact("Steve").setItemOnCursor(menuItem);
        // The book stays in slot 3 with an empty name, hence the trailing space. No cursor line is
        // printed, so the menu item is gone from the cursor too.
        assertEquals(List.of("Steve inventory", "  3 BOOK "), run("click Steve 8", "inv Steve"));
    }

    @Test
    void tabCompletionFollowsOpAndPermissions() throws Exception {
        start(CONFIG);
        // rulespl.show alone offers show, and an op gets all three. The argument after show lists
        // everyone, then the online names in join order.
        assertEquals(List.of("Alex tab []", "Sam tab [show]", "Olivia tab [logs, reload, show]", "Alex tab [everyone, Alex, Sam, Olivia]"),
                run("join Alex", "join Sam", "perm Sam rulespl.show", "join Olivia", "op Olivia",
                        "tab Alex rules ", "tab Sam rules ", "tab Olivia rules ", "tab Alex rules show "));
    }

    @Test
    void failedUpdateCheckWarnsAndTellsOps() throws Exception {
        start(CONFIG);
        // The failure is logged at start with the logger prefix and the message's own prefix.
        assertTrue(server.output().contains("WARN [RulesPlugin] [RulesPlugin] Could not reach the update API. The server may be offline or blocking outgoing connections."));
        // An op who joins gets one yellow notice; subList(0, 1) keeps only that line, leaving out
        // Steve's join.
        assertEquals(List.of("Olivia <- §e[RulesPlugin] Could not reach the update API. Offline servers can ignore this; the plugin will keep working."),
                run("op Olivia", "join Olivia", "join Steve").subList(0, 1));
    }

    @Test
    void consoleIsRefused() throws Exception {
        start(CONFIG);
        // The console has every permission, yet it still cannot use rules.
        assertEquals(List.of("console <- §cOnly players can use this command."), run("console rules show"));
    }
}
