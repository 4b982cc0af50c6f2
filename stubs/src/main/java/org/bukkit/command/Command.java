/* Stand-in for the Bukkit API (no registry serves it): a command named in plugin.yml, handed to onCommand. */
package org.bukkit.command;

/**
 * Concrete and empty; Bukkit's Command is abstract.
 */
public class Command {
}
