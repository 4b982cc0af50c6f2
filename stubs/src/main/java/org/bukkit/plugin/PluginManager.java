/* Stand-in for the Bukkit API (no registry serves it): the server's event listeners and registered permissions. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Registration(JavaPlugin plugin, Listener listener, Method method) {
	}

	private final Logger logger;
	private final List<Registration> registrations = new ArrayList<>();
	private final Map<String, Permission> permissions = new HashMap<>();

	public PluginManager(Logger logger) {
		this.logger = logger;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public methods are found here, while Bukkit also registers the listener's own
		// non-public handler methods.
		for (Method method : listener.getClass().getMethods()) {
			// Handlers run in registration order, unlike Bukkit, which orders them by EventHandler
			// priority and honours ignoreCancelled.
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				registrations.add(new Registration(plugin, listener, method));
			}
		}
	}

	public void addPermission(Permission permission) {
		if (permissions.putIfAbsent(permission.getName(), permission) != null) {
			throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
		}
	}

	public void removePermission(Permission permission) {
		permissions.remove(permission.getName());
	}

	/** Calls each registered handler that takes this event; one that throws is logged and the others still run. */
	public void callEvent(Object event) {
		for (Registration registration : new ArrayList<>(registrations)) {
			if (registration.method().getParameterTypes()[0].isInstance(event)) {
				try {
					registration.method().invoke(registration.listener(), event);
				} catch (InvocationTargetException e) {
					logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to the plug-in",
							e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public void unregisterEvents(JavaPlugin plugin) {
		registrations.removeIf(registration -> registration.plugin() == plugin);
	}
}
