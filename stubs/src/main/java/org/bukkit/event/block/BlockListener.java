// Stand-in for the Bukkit server API: receives block events.
package org.bukkit.event.block;

import org.bukkit.event.Listener;

public class BlockListener implements Listener {
    public void onBlockPlace(BlockPlaceEvent event) {}
    public void onBlockBreak(BlockBreakEvent event) {}
}
