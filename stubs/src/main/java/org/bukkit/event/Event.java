// Stand-in for the Bukkit server API: an event of one type, which listeners may cancel.
package org.bukkit.event;

public abstract class Event {
    public enum Type { BLOCK_PLACE, BLOCK_BREAK, PLAYER_INTERACT, PLAYER_PICKUP_ITEM, PLAYER_MOVE, ENTITY_DAMAGE }

    /** Listeners of lower priority are called first. */
    public enum Priority { Normal, Highest }

    private final Type type;
    private boolean cancelled;

    protected Event(Type type) { this.type = type; }

    public Type getType() { return type; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
