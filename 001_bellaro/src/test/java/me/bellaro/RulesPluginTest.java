/*
 * Drives the rules plugin end to end. Each test writes an optional config.yml into a temporary
 * plugins folder and starts the Server, which reads plugin.yml and enables the plugin. The test
 * then feeds it console lines such as join, tick, click, chat and view. Assertions compare the
 * printed lines and the files the plugin leaves in its RulesPlugin data folder. run returns only
 * the lines printed by its own commands, so each assertion sees just the effect of the steps it
 * names. Most tests rely on the accepting menu opening on the 20th tick after a join.
 */
package me.bellaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plugin, started from plugin.yml on the stand-in server and driven by console lines. */
class RulesPluginTest {
    /** Nine rules, so two pages; the third is not a map, the second has an unknown item and an empty punishment. */
    private static final String CONFIG = """
            gui-title: "Rules"
            logs-header: ["Accepted:"]
            logs-footer: ["End"]
            rules:
              - {title: R1, description: d1, punishment: p1, item: book}
              - {title: R2, description: d2, punishment: "", item: NOT_A_THING}
              - just a string
            """ + "  - {title: R4, description: d4}\n".repeat(5) + "  - {title: R9, description: d9, item: tnt}\n";
    /**
     * Offline-style UUID built from the player name; it is the form the tests expect for Steve in
     * data.yml and in the acceptance log line.
     */
    private static final String STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()).toString();

    /**
     * JUnit gives each test a fresh empty folder, so files never carry over between tests; the
     * plugin's own folder is RulesPlugin inside it.
     */
    @TempDir
    File plugins;
    private Server server;

    private File file(String name) {
        return new File(plugins, "RulesPlugin/" + name);
    }

    /**
     * The config is written before Server.start because the plugin reads it while enabling. A null
     * config leaves the folder as it is, so the plugin writes its defaults or keeps the files of
     * an earlier start, which the restart test depends on.
     */
    private void start(String config) throws Exception {
        if (config != null) {
            file("").mkdirs();
            Files.writeString(file("config.yml").toPath(), config);
        }
        // false turns off echo to standard output; every line is still collected for output().
        server = Server.start(getClass().getClassLoader(), plugins, false);
        server.run("tick 0");
    }

    /** Runs console lines and gives what they printed. */
    private List<String> run(String... lines) throws Exception {
        // Marks where this call's output begins.
        int from = server.output().size();
        for (String line : lines) server.run(line);
        // Returns a copy rather than the subList view, because later prints grow the backing list
        // and a subList view of a structurally changed ArrayList throws on access.
        return new ArrayList<>(server.output().subList(from, server.output().size()));
    }

    @Test
    void startWritesFilesAndRegistersRulesWithItsCompleter() throws Exception {
        // With no config the plugin writes its defaults, and data.yml starts as an empty file; the
        // default rules fit on one page.
        start(null);
        assertTrue(file("config.yml").isFile());
        assertEquals("", Files.readString(file("data.yml").toPath()));
        assertInstanceOf(RulesTabCompleter.class, RulesPlugin.getInstance().getCommand("rules").getTabCompleter());
        assertTrue(run("join Steve", "tick 20").contains("Steve opens \ud83d\udcdc Server Rules (Page 1/1)"));
    }

    @Test
    void joinOpensAcceptingMenuAfterTwentyTicks() throws Exception {
        start(CONFIG);
        // Nothing prints through the 19th tick after the join.
        assertEquals(List.of(), run("join Steve", "tick 19"));
        // The bare tick is the 20th and opens page 1. R2's unknown item falls back to PAPER, and
        // its empty punishment adds no lore line. Slot 14, between R2 and the first R4, prints
        // nothing, since view skips empty slots and items with no display name. Page 1 has the
        // accept button at 49 and only a next arrow at 53.
        assertEquals(List.of("Steve opens Rules (Page 1/2)", "Steve view Rules (Page 1/2)",
                "  10 BOOK R1 | d1 | p1", "  12 PAPER R2 | d2", "  16 PAPER R4 | d4", "  28 PAPER R4 | d4",
                "  30 PAPER R4 | d4", "  32 PAPER R4 | d4", "  34 PAPER R4 | d4",
                "  49 EMERALD_BLOCK §aClick here to accept the rules", "  53 ARROW §aNext Page >"),
                run("tick", "view Steve"));
    }

    @Test
    void joinWithoutRulesOpensNothing() throws Exception {
        // The config has a title but no rules key. Even 40 ticks after the join no menu opens, and
        // the player keeps the default Crafting view.
        start("gui-title: Rules\n");
        assertEquals(List.of("Steve view Crafting"), run("join Steve", "tick 40", "view Steve"));
    }

    @Test
    void buttonsTurnPages() throws Exception {
        start(CONFIG);
        // 53 is the next arrow on page 1. On page 2 that arrow is gone and 45 holds a previous
        // arrow, which page 1 lacks.
        List<String> next = run("join Steve", "tick 20", "click Steve 53", "view Steve");
        assertTrue(next.containsAll(List.of("Steve opens Rules (Page 2/2)", "  10 TNT R9 | d9", "  45 ARROW §a< Previous Page")));
        assertFalse(next.stream().anyMatch(line -> line.startsWith("  53 ")));
        List<String> previous = run("click Steve 45", "view Steve");
        assertTrue(previous.contains("Steve opens Rules (Page 1/2)"));
        assertFalse(previous.stream().anyMatch(line -> line.startsWith("  45 ")));
    }

    @Test
    void acceptStoresLogsAndIsRememberedAfterRestart() throws Exception {
        start(CONFIG);
        // The log line names the player and the UUID; the console copy carries the [RulesPlugin]
        // logger prefix.
        String logLine = "Player Steve (" + STEVE + ") has accepted the rules.";
        // subList(1, 5) skips the opening line from tick 20. Accepting closes the menu, then sends
        // a message, plays a sound and logs, in that order.
        assertEquals(List.of("Steve closes Rules (Page 1/2)", "Steve <- §aYou've accepted the server rules!",
                "Steve sound UI_TOAST_CHALLENGE_COMPLETE", "[RulesPlugin] " + logLine),
                run("join Steve", "tick 20", "click Steve 49").subList(1, 5));
        // data.yml maps each accepted UUID to true.
        assertEquals(STEVE + ": true\n", Files.readString(file("data.yml").toPath()));
        // rules.log lines have a bracketed prefix before the message, so only the tail is
        // compared.
        assertTrue(Files.readString(file("rules.log").toPath()).endsWith("] " + logLine + "\n"));
        server.stop();
        // Restarting without a config keeps config.yml and data.yml, so Steve's acceptance
        // survives and no menu opens.
        start(null);
        assertEquals(List.of("Steve view Crafting"), run("join Steve", "tick 40", "view Steve"));
    }

    @Test
    void closingBeforeAcceptingReopensTheSamePage() throws Exception {
        start(CONFIG);
        // Index 0 is the opening line from tick 20; closing before accepting prints only the
        // close.
        assertEquals(List.of("Steve closes Rules (Page 1/2)"), run("join Steve", "tick 20", "close Steve").subList(1, 2));
        // One tick later the same page opens again.
        assertEquals(List.of("Steve opens Rules (Page 1/2)"), run("tick"));
        assertTrue(run("view Steve").contains("  49 EMERALD_BLOCK §aClick here to accept the rules"));
    }

    @Test
    void commandsOtherThanRulesAreBlockedUntilAccepted() throws Exception {
        start(CONFIG);
        // Before accepting, and even before the menu's 20 ticks, any other command is cancelled
        // with this message.
        assertEquals(List.of("Steve <- §cYou must accept the rules before doing anything!"), run("join Steve", "chat Steve /spawn"));
        // /RULES still reaches the rules command despite the upper case, and an unknown argument
        // prints the usage.
        assertEquals(List.of("Steve <- §cUsage: /rules [logs|reload]"), run("chat Steve /RULES foo"));
        run("tick 20", "click Steve 49");
        // After accepting, /spawn is let through; the Server has no such plugin command and
        // answers with unknown command.
        assertEquals(List.of("Steve <- Unknown command. Type \"/help\" for help."), run("chat Steve /spawn"));
    }

    @Test
    void rulesOpensViewOnlyMenu() throws Exception {
        start(CONFIG);
        // Kim asks before the join timer fires, so the view-only menu has nothing at 49.
        List<String> out = run("join Kim", "chat Kim /rules", "view Kim");
        assertEquals(List.of("Kim opens Rules (Page 1/2)", "Kim sound ITEM_BOOK_PAGE_TURN"), out.subList(0, 2));
        assertFalse(out.stream().anyMatch(line -> line.startsWith("  49 ")));
        // A player who still has to accept keeps the accept button.
        assertTrue(run("tick 20", "chat Kim /rules", "view Kim").contains("  49 EMERALD_BLOCK §aClick here to accept the rules"));
    }

    @Test
    void logsNeedPermissionAndListAcceptances() throws Exception {
        start(CONFIG);
        assertEquals(List.of("Steve <- §cYou don't have permission to see the logs."), run("join Steve", "chat Steve /rules logs"));
        // With the node granted, the logs report nobody before anyone accepts.
        run("perm Steve rulespl.seelogs");
        assertEquals(List.of("Steve <- §cNo one has accepted the rules yet."), run("chat Steve /rules logs"));
        // Steve's menu from his earlier join opens on the same 20th tick, so both can accept; the
        // log lists them in acceptance order, Alex first.
        run("join Alex", "tick 20", "click Alex 49", "click Steve 49");
        // Header and footer come from logs-header and logs-footer in CONFIG.
        assertEquals(List.of("Steve <- Accepted:", "Steve <-  §8- §fAlex", "Steve <-  §8- §fSteve", "Steve <- End"),
                run("chat Steve /rules logs"));
    }

    @Test
    void reloadNeedsPermissionAndRereadsConfig() throws Exception {
        start(CONFIG);
        assertEquals(List.of("Steve <- §cYou don't have permission to reload the plugin."), run("join Steve", "chat Steve /rules reload"));
        // Only the menu title changes, from Rules to Laws.
        Files.writeString(file("config.yml").toPath(), CONFIG.replace("\"Rules\"", "Laws"));
        assertEquals(List.of("Steve <- §aRulesPlugin configuration reloaded."), run("perm Steve rulespl.reload", "chat Steve /rules reload"));
        // Steve, who has still not accepted, gets the menu 20 ticks after the reload, with the new
        // title.
        assertTrue(run("tick 20").contains("Steve opens Laws (Page 1/2)"));
    }

    @Test
    void consoleIsRefused() throws Exception {
        start(CONFIG);
        // The console has every permission, yet it is still refused.
        assertEquals(List.of("console <- §cOnly players can use this command."), run("console rules reload"));
    }

    @Test
    void tabCompletionFollowsOpAndPermissions() throws Exception {
        start(CONFIG);
        // Without permissions the list is empty, rulespl.reload offers reload only, and an op gets
        // both. The l prefix still offers reload, so suggestions are not narrowed by what is
        // typed. A second argument gets no suggestions.
        assertEquals(List.of("Alex tab []", "Sam tab [reload]", "Olivia tab [logs, reload]", "Olivia tab []"),
                run("join Alex", "join Sam", "perm Sam rulespl.reload", "join Olivia", "op Olivia",
                        "tab Alex rules ", "tab Sam rules ", "tab Olivia rules l", "tab Olivia rules logs "));
    }

    @Test
    void failedUpdateCheckLogsOneWarning() throws Exception {
        start(CONFIG);
        // An op who joins after the first tick does not cause a second warning.
        run("op Olivia", "tick", "join Olivia");
        assertEquals(List.of("WARN [RulesPlugin] [RulesPlugin] Could not check for updates."),
                server.output().stream().filter(line -> line.startsWith("WARN")).toList());
        // No chat message about the failed check reaches the op.
        assertFalse(server.output().stream().anyMatch(line -> line.startsWith("Olivia <-")));
    }
}
