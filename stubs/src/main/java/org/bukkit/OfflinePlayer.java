/* Stand-in for the Bukkit API (no registry serves it): a player who has joined this server, online or not. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();

	boolean hasPlayedBefore();
}
