// Stand-in for the Bukkit server API: a player has placed a block (its type is already set).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
    private final Block placed;
    private final Player player;

    public BlockPlaceEvent(Block placed, Player player) {
        super(Type.BLOCK_PLACE); this.placed = placed; this.player = player;
    }

    public Block getBlockPlaced() { return placed; }
    public Player getPlayer() { return player; }
}
