/* Stand-in for the Bukkit API (no registry serves it): static access to the running stand-in server. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static OfflinePlayer[] getOfflinePlayers() {
		return server.getOfflinePlayers();
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	/**
	 * This is declared as Collection<Player>, where Bukkit declares Collection<? extends Player>.
	 */
	public static Collection<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
}
