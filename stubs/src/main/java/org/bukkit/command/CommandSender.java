/* Stand-in for the Bukkit API (no registry serves it): who types a command, a player or the console. */
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {
	/**
	 * Bukkit also has a String overload.
	 */
	boolean hasPermission(Permission permission);

	void sendMessage(String message);
}
