/* Stand-in for the Bukkit API (no registry serves it): one player hits another, before the victim's health falls. */
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
	/**
	 * Bukkit types these as Entity, not Player.
	 */
	private final Player damager;
	private final Player entity;
	private final double damage;

	public EntityDamageByEntityEvent(Player damager, Player entity, double damage) {
		this.damager = damager;
		this.entity = entity;
		this.damage = damage;
	}

	public Player getDamager() {
		return damager;
	}

	public Player getEntity() {
		return entity;
	}

	public double getDamage() {
		return damage;
	}
}
