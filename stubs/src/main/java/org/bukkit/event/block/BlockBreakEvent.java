// Stand-in for the Bukkit server API: a block is being broken.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event {
    private final Block block;

    public BlockBreakEvent(Block block) { super(Type.BLOCK_BREAK); this.block = block; }

    public Block getBlock() { return block; }
}
