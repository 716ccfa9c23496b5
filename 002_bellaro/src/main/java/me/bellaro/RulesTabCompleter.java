package me.bellaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class RulesTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only completes the rules command.
        if (!command.getName().equalsIgnoreCase("rules")) return Collections.emptyList();

        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            // Ops get every subcommand even without the permission nodes.
            if (sender.isOp() || sender.hasPermission("rulespl.seelogs")) suggestions.add("logs");
            if (sender.isOp() || sender.hasPermission("rulespl.reload")) suggestions.add("reload");
            if (sender.isOp() || sender.hasPermission("rulespl.show")) suggestions.add("show");
            return suggestions;
        }

        // Offers "everyone" and online names to any sender. The permission is checked only when
        // the command runs.
        if (args.length == 2 && args[0].equalsIgnoreCase("show")) {
            List<String> second = new ArrayList<>();
            second.add("everyone");
            Bukkit.getOnlinePlayers().forEach(p -> second.add(p.getName()));
            return second;
        }

        return Collections.emptyList();
    }
}
