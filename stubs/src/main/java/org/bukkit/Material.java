// Stand-in for the Bukkit server API: the materials the plugin uses, with their numeric ids.
package org.bukkit;

public enum Material {
    AIR(0), GRASS(2), WATER(8), STATIONARY_WATER(9), LEAVES(18), SPONGE(19), LAPIS_BLOCK(22), WOOL(35),
    BUCKET(325), WATER_BUCKET(326), SLIME_BALL(341);

    private final int id;

    Material(int id) { this.id = id; }

    public int getId() { return id; }
}
