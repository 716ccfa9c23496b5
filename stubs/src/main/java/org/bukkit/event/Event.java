// Stand-in for the Paper server API: the base of every event, with its cancelled state and result.
package org.bukkit.event;

public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** DENY cancels the event, any other result lets it go on. */
    public void setResult(Result result) {
        cancelled = result == Result.DENY;
    }
}
