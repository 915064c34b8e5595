// Stand-in for the Bukkit server API: a living entity; one that is not a Player is a mob.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    public LivingEntity(Location location) { super(location); }
}
