/* Stand-in for the Bukkit API (no registry serves it): a player takes damage; a plain one is a damage that no player dealt. */
package org.bukkit.event.entity;

/**
 * Empty; Bukkit's has getCause and getDamage.
 */
public class EntityDamageEvent {
}
