// Stand-in for the Paper server API: a player typed a command; cancelling it stops the command from running.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    /** The whole line, starting with the slash. */
    public String getMessage() {
        return message;
    }
}
