/*
 * Stand-in for a Minecraft server running Bukkit (no registry serves one), written from the calls that HCLives makes.
 * Started in its folder with one plug-in jar, it loads that plug-in by its plugin.yml, enables it, and then plays the
 * host from its console, one action a line (README.md lists them). Players are kept by name in known-players.txt.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final File knownPlayers;
	private final Logger logger;
	private final PluginManager pluginManager;
	private final BukkitScheduler scheduler;
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final Map<String, Set<String>> granted = new HashMap<>();
	private final CommandSender console = new CommandSender() {
		public boolean hasPermission(Permission permission) {
			return true;
		}

		public void sendMessage(String message) {
			out.println("[console] " + message);
		}
	};
	private File pluginFile;
	private URLClassLoader loader;
	private JavaPlugin plugin;
	private Set<String> commands;

	public Server(File folder, PrintStream out) throws IOException {
		this.folder = folder;
		this.out = out;
		knownPlayers = new File(folder, "known-players.txt");
		logger = newLogger("Server");
		pluginManager = new PluginManager(logger);
		scheduler = new BukkitScheduler(logger);
		if (knownPlayers.exists()) {
			for (String name : Files.readAllLines(knownPlayers.toPath())) {
				players.put(name, new StandInPlayer(name, true));
			}
		}
		Bukkit.server = this;
	}

	/** Started in the server's folder with the plug-in jar: reads console lines until stop or the end of input. */
	public static void main(String[] args) throws IOException {
		Server server = new Server(new File("."), System.out);
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!server.handle(line)) {
				return;
			}
		}
		server.handle("stop");
	}

	/** Loads the plug-in jar (or class folder) by its plugin.yml and enables it. */
	public void load(File file) throws IOException {
		pluginFile = file;
		enable();
	}

	@SuppressWarnings("unchecked")
	private void enable() throws IOException {
		loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, Server.class.getClassLoader());
		URL descriptionFile = loader.findResource("plugin.yml");
		if (descriptionFile == null) {
			throw new FileNotFoundException(pluginFile + " holds no plugin.yml");
		}
		Map<String, Object> description;
		try (InputStream in = descriptionFile.openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		commands = ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet();
		try {
			plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(this, new File(folder, "plugins/" + name), loader, newLogger(name));
			plugin.onEnable();
		} catch (ReflectiveOperationException | RuntimeException e) {
			logger.log(Level.SEVERE, "Error occurred while enabling " + name, e);
		}
	}

	private void disable() throws IOException {
		try {
			plugin.onDisable();
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Error occurred while disabling the plug-in", e);
		}
		scheduler.cancelTasks(plugin);
		pluginManager.unregisterEvents(plugin);
		loader.close();
	}

	/** Does one console line; false once the server has stopped. */
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "":
				break;
			case "join":
				join(words[1]);
				break;
			case "perm":
				granted.computeIfAbsent(words[1], name -> new HashSet<>()).add(words[2]);
				break;
			case "hit":
				hit(online(words[1]), online(words[2]), Double.parseDouble(words[3]));
				break;
			case "die":
				StandInPlayer player = online(words[1]);
				player.lastDamageCause = new EntityDamageEvent();
				die(player);
				break;
			case "respawn":
				respawn(online(words[1]));
				break;
			case "as":
				command(online(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			case "wait":
				for (int tick = 20 * Integer.parseInt(words[1]); tick > 0; tick--) {
					scheduler.tick();
				}
				break;
			case "reload":
				disable();
				enable();
				break;
			case "stop":
				disable();
				return false;
			default:
				command(console, words);
			}
		} catch (IOException | RuntimeException e) {
			console.sendMessage("Cannot do '" + line.trim() + "': " + e);
		}
		return true;
	}

	private StandInPlayer online(String name) {
		Player player = getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return (StandInPlayer) player;
	}

	private void join(String name) throws IOException {
		StandInPlayer player = players.get(name);
		if (player == null) {
			player = new StandInPlayer(name, false);
			players.put(name, player);
			Files.writeString(knownPlayers.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} else if (player.online) {
			throw new IllegalArgumentException(name + " is already online");
		}
		player.online = true;
		pluginManager.callEvent(new PlayerJoinEvent(player));
		player.playedBefore = true;
	}

	private void hit(StandInPlayer attacker, StandInPlayer victim, double damage) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim, damage);
		pluginManager.callEvent(event);
		victim.lastDamageCause = event;
		victim.health -= damage;
		if (victim.health <= 0) {
			die(victim);
		}
	}

	private void die(StandInPlayer player) {
		player.health = 0;
		pluginManager.callEvent(new PlayerDeathEvent(player));
	}

	private void respawn(StandInPlayer player) {
		if (player.health > 0) {
			throw new IllegalArgumentException(player.name + " is not dead");
		}
		player.health = 20;
		pluginManager.callEvent(new PlayerRespawnEvent(player));
	}

	/** Hands a command that plugin.yml names to the plug-in; one that throws is logged, as a server does. */
	private void command(CommandSender sender, String[] words) {
		if (!commands.contains(words[0].toLowerCase())) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Unhandled exception executing '" + String.join(" ", words) + "'", e);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
	}

	private Logger newLogger(String name) {
		Logger log = new Logger(name, null) {
		};
		log.setUseParentHandlers(false);
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			public void flush() {
				out.flush();
			}

			public void close() {
			}
		});
		return log;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Logger getLogger() {
		return logger;
	}

	public void broadcastMessage(String message) {
		out.println("[broadcast] " + message);
	}

	/** Every player who has ever joined, online or not. */
	public OfflinePlayer[] getOfflinePlayers() {
		return players.values().toArray(new OfflinePlayer[0]);
	}

	/** Answers for any name, also one that never joined. */
	public OfflinePlayer getOfflinePlayer(String name) {
		OfflinePlayer player = players.get(name);
		return player != null ? player : new StandInPlayer(name, false);
	}

	/** The online player of that name, else null; a null name is refused. */
	public Player getPlayer(String name) {
		// Bukkit's getPlayer(String) also finds an online player by a case-insensitive name
		// prefix. This stub matches only the exact name.
		StandInPlayer player = players.get(Objects.requireNonNull(name, "name"));
		return player != null && player.online ? player : null;
	}

	public Collection<Player> getOnlinePlayers() {
		List<Player> online = new ArrayList<>();
		for (StandInPlayer player : players.values()) {
			if (player.online) {
				online.add(player);
			}
		}
		return online;
	}

	private class StandInPlayer implements Player {
		private final String name;
		private boolean playedBefore;
		private boolean online;
		private double health = 20;
		private EntityDamageEvent lastDamageCause;

		private StandInPlayer(String name, boolean playedBefore) {
			this.name = name;
			this.playedBefore = playedBefore;
		}

		public String getName() {
			return name;
		}

		public String getDisplayName() {
			return name;
		}

		/** The UUID that an offline-mode server derives from the name. */
		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		public boolean hasPlayedBefore() {
			return playedBefore;
		}

		public double getHealth() {
			return health;
		}

		public boolean hasPermission(Permission permission) {
			// Only names granted with "perm" count here. Bukkit also grants a permission through
			// its default, for example to operators, and through a granted parent whose children
			// include it. This stub applies neither.
			return granted.getOrDefault(name, Set.of()).contains(permission.getName());
		}

		public void sendMessage(String message) {
			if (online) {
				out.println("[to " + name + "] " + message);
			}
		}

		public void kickPlayer(String message) {
			if (online) {
				// When kicking, Bukkit also fires PlayerKickEvent and PlayerQuitEvent. This stub
				// only marks the player offline and prints the message.
				online = false;
				out.println("[kick " + name + "] " + message);
			}
		}

		public EntityDamageEvent getLastDamageCause() {
			return lastDamageCause;
		}
	}
}
