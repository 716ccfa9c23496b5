/*
 * Suggests arguments for the rules command. The first argument offers the subcommands the sender
 * may use, and the second argument after "show" offers "everyone" plus the names of online
 * players.
 */
package me.bellaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class RulesTabCompleter implements TabCompleter {
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Any other command name gets no suggestions.
        if (!command.getName().equalsIgnoreCase("rules")) return Collections.emptyList();

        if (args.length == 1) {
            List<String> list = new ArrayList<>();
            // Operators see every subcommand; others see only those whose permission node they
            // hold, so a sender with just rulespl.show gets only "show".
            if (sender.isOp() || sender.hasPermission("rulespl.seelogs")) {
                list.add("logs");
            }
            if (sender.isOp() || sender.hasPermission("rulespl.reload")) {
                list.add("reload");
            }
            if (sender.isOp() || sender.hasPermission("rulespl.show")) {
                list.add("show");
            }
            return list;
        } else if (args.length == 2 && args[0].equalsIgnoreCase("show")) {
            List<String> list = new ArrayList<>();
            // "everyone" is always offered first, ahead of the player names.
            list.add("everyone");
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p != null) {
                    list.add(p.getName());
                }
            }
            return list;
        } else {
            // A second argument after anything but "show", or three or more arguments, gets no
            // suggestions.
            return Collections.emptyList();
        }
    }
}
