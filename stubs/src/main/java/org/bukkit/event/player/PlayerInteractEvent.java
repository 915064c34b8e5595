// Stand-in for the Bukkit server API: a player clicks, possibly on a face of a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final Block clicked;
    private final BlockFace face;

    /**
     * Unlike Bukkit's constructor, this one takes no item, and there is no getItem.
     */
    public PlayerInteractEvent(Player player, Action action, Block clicked, BlockFace face) {
        super(Type.PLAYER_INTERACT); this.player = player; this.action = action; this.clicked = clicked; this.face = face;
    }

    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    public Block getClickedBlock() { return clicked; }
    public BlockFace getBlockFace() { return face; }
}
