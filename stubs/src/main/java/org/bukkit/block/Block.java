/* Stand-in for the Bukkit API (no registry serves it): HCLives names this type only as a map's element. */
package org.bukkit.block;

/**
 * Empty here; Bukkit's Block has methods.
 */
public interface Block {
}
