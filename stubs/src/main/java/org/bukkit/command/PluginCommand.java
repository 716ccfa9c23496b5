// Stand-in for the Paper server API: a command declared in plugin.yml, run by its plugin's onCommand.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private final String usage;
    private TabCompleter completer;

    public PluginCommand(String name, JavaPlugin plugin, String usage) {
        super(name);
        this.plugin = plugin;
        this.usage = usage;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Runs the command; a disabled plugin only answers that it is disabled, and false from onCommand sends the usage. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
        } else if (!plugin.onCommand(sender, this, label, args) && !usage.isEmpty()) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        if (completer == null || !plugin.isEnabled()) return List.of();
        List<String> suggestions = completer.onTabComplete(sender, this, label, args);
        return suggestions == null ? List.of() : suggestions;
    }
}
