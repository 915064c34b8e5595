// Stand-in for the Bukkit server API: the six faces of a block.
package org.bukkit.block;

public enum BlockFace {
    NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0);

    final int dx, dy, dz;

    BlockFace(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }
}
