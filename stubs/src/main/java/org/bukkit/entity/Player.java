/* Stand-in for the Bukkit API (no registry serves it): a player who is online. */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Player extends OfflinePlayer, CommandSender {
	String getDisplayName();

	double getHealth();

	void kickPlayer(String message);

	EntityDamageEvent getLastDamageCause();
}
