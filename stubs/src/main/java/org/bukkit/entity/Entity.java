// Stand-in for the Bukkit server API: something in a world with a unique id, a place, a velocity
// and a fall distance. World.addEntity puts it into its world.
package org.bukkit.entity;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;

    public Entity(Location location) { this.location = location; }

    public int getEntityId() { return entityId; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void remove() { getWorld().removeEntity(this); }
    public Vector getVelocity() { return new Vector(velocity.getX(), velocity.getY(), velocity.getZ()); }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }
    public boolean teleport(Location to) { location = to.clone(); return true; }
}
