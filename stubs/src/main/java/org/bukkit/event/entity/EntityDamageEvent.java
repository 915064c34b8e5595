// Stand-in for the Bukkit server API: an entity is about to take damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    /**
     * Only two causes exist in this stub; Bukkit's DamageCause has many more, such as fire and
     * drowning.
     */
    public enum DamageCause { FALL, ENTITY_ATTACK }

    private final Entity entity;
    private final DamageCause cause;
    private int damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, int damage) {
        super(Type.ENTITY_DAMAGE); this.entity = entity; this.cause = cause; this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
}
