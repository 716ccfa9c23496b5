/*
 * Checks that the completer registered for the rules command is the class built in 003_bellaro,
 * and that it offers subcommands by op status and permissions.
 */
package me.bellaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.TabCompleter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTabCompleterTest {
    @TempDir
    File plugins;

    @Test
    void rulesCompletesWith003sCompleterByOpPermissionAndShow() throws Exception {
        Server server = Server.start(getClass().getClassLoader(), plugins, false);
        TabCompleter completer = RulesPlugin.getInstance().getCommand("rules").getTabCompleter();
        // The completer's class must come from the 003_bellaro build output, found through its
        // code source location.
        assertTrue(completer.getClass().getProtectionDomain().getCodeSource().getLocation().getPath().contains("003_bellaro"));

        // A third argument, after show and a player name, gets no suggestions.
        for (String line : List.of("join Alex", "join Sam", "perm Sam rulespl.show", "join Olivia", "op Olivia",
                "tab Alex rules ", "tab Sam rules ", "tab Olivia rules ", "tab Alex rules show ", "tab Alex rules show Olivia x")) {
            server.run(line);
        }
        List<String> out = server.output();
        assertEquals(List.of("Alex tab []", "Sam tab [show]", "Olivia tab [logs, reload, show]",
                "Alex tab [everyone, Alex, Sam, Olivia]", "Alex tab []"), out.subList(out.size() - 5, out.size()));
    }
}
