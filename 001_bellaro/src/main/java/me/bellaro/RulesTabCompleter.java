/*
 * Suggests first-argument subcommands for /rules, offering each one only to operators or to
 * senders with its permission; every other position gets an empty list.
 */
package me.bellaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class RulesTabCompleter implements TabCompleter {
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("rules") && args.length == 1) {
            List<String> suggestions = new ArrayList<>();

            // The logs and reload permissions are checked separately, so a sender may see neither,
            // either one, or both.
            if (sender.isOp() || sender.hasPermission("rulespl.seelogs")) {
                suggestions.add("logs");
            }
            if (sender.isOp() || sender.hasPermission("rulespl.reload")) {
                suggestions.add("reload");
            }

            return suggestions;
        }
        return Collections.emptyList();
    }
}
