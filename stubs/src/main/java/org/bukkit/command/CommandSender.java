// Stand-in for the Paper server API: who runs a command, a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean isOp();

    /** An operator has every permission. */
    boolean hasPermission(String node);
}
