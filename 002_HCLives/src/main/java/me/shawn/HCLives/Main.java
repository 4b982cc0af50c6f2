/*
 * Runs a lives system on a Bukkit server. Each player keeps a credit count in players.yml, and
 * each death costs one credit. A death that leaves zero credits starts a once-a-second ban
 * countdown, which kicks the player on respawn and on every rejoin until it reaches zero. Killing
 * other players raises a kill count that converts into credits, capped by liveslimit. Running bans
 * live in the bannedplayers, time and threadid maps; onDisable writes them to players.yml as
 * bannedtime and onEnable restarts them. The /hclives commands edit ban times, credits and a
 * per-player disabled flag that the event handlers skip.
 */
package me.shawn.HCLives;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	// Config Things
	private FileConfiguration playersConfig = null;
	/**
	 * Both player-data fields start null and are filled lazily by reloadPlayersConfig or
	 * saveDefaultConfig; savePlayersConfig writes nothing while either is still null.
	 */
	private File playersConfigFile = null;
	/**
	 * Same lazy pattern as the player data, backed by permdocumentation.yml in the data folder;
	 * nothing in this class reads keys from it.
	 */
	private FileConfiguration permdocumentationConfig = null;
	private File permdocumentationConfigFile = null;

	// Variables
	private int startingcredit, hoursbanned, minsbanned, secondsbanned,
			killsuntilgain, gain, liveslimit;
	/**
	 * Holds the scheduler task id of each ban countdown so the task can cancel itself when the
	 * time runs out; startBan(Player) keys it by UUID string, startBan(String) by the name string
	 * it was given.
	 */
	HashMap<String, Integer> threadid = new HashMap<String, Integer>();
	/**
	 * Message templates read from config.yml; each is passed through configFilter and then
	 * colorFilter before sending, and both call contains on it, so a template must not be null
	 * when it is sent.
	 */
	private String bannedmsg,prebanmsg, broadcastedbannedmsg, firstjoinmsg, normaljoinmsg,
			creditlosemsg, limitedgainmsg, killedmsg, gainmsg, resetkillsmsg, resetkills;
	/**
	 * True only when the resetkills setting equals "true" ignoring case; when true, every death
	 * handled by onPlayerDeathEvent also resets the dead player's kill count to zero.
	 */
	private boolean rk;

	// Permissions
	private Permission add = new Permission("hclives.add");
	private Permission sub = new Permission("hclives.subtract");
	private Permission unban = new Permission("hclives.unban");
	private Permission cangain = new Permission("hclives.cangain");
	private Permission settime = new Permission("hclives.settime");
	private Permission setcredits = new Permission("hclives.setcredit");
	private Permission setcreditsother = new Permission("hclives.setcredit.other");
	private Permission getcredit = new Permission("hclives.getcredit");
	private Permission getcreditother = new Permission("hclives.getcredit.other");
	private Permission getkills = new Permission("hclives.getkills");
	private Permission getkillsother = new Permission("hclives.getkills.other");
	private Permission gettime = new Permission("hclives.gettime");
	/**
	 * Most permission checks in onCommand and sendHelpMessage accept this node as an alternative
	 * to the specific one; the self disable and self enable branches check only their own node.
	 */
	private Permission star = new Permission("hclives.*");
	private Permission disable = new Permission("hclives.disable");
	private Permission disableother = new Permission("hclives.disable.other");
	private Permission enable = new Permission("hclives.enable");
	private Permission enableother = new Permission("hclives.enable.other");

	/**
	 * Keys are UUID strings of players whose ban countdown is running; values are always stored as
	 * null, so only key presence matters. A key makes onPlayerJoinEvent kick the player, and the
	 * countdown task removes it when the time reaches zero.
	 */
	private HashMap<String, ArrayList<Block>> bannedplayers = new HashMap<String, ArrayList<Block>>();
	/**
	 * UUID string to remaining ban time as "hours:minutes:seconds" text, parsed by getTime on
	 * every use; add, subtract and settime can leave fields negative or above 59, and the
	 * countdown still works on the total.
	 */
	private HashMap<String, String> time = new HashMap<String, String>();
	/**
	 * Marks, with a null value, players whose death just took their last credit; onPlayerRespawn
	 * removes the mark when it starts the ban, and onPlayerJoinEvent returns early while the mark
	 * is present.
	 */
	private HashMap<String, ArrayList<Block>> respawning = new HashMap<String, ArrayList<Block>>();

	/**
	 * Damaged player's UUID to the UUID of whoever last hit them without a predicted kill; the
	 * entry is set back to null 120 ticks later. The map is created in onEnable, not here.
	 */
	private HashMap<String, String> entitydamagers;

	/**
	 * In-memory list of UUIDs whose players.yml disabled value is "true"; the event handlers read
	 * only this list, so every enable or disable must update both the file and the list.
	 */
	private ArrayList<String> disabledPlayers = new ArrayList<String>();

	/**
	 * Startup order matters: config values are read before any ban is restored, and restored bans
	 * get their time entries before their countdowns start.
	 */
	public void onEnable() {

		// Permission Manager Creation
		PluginManager pm = getServer().getPluginManager();
		// Listener registration is what makes the handlers below fire; onDisable removes the same
		// permission objects that are added here.
		pm.registerEvents(this, this);
		pm.addPermission(add);
		pm.addPermission(sub);
		pm.addPermission(unban);
		pm.addPermission(cangain);
		pm.addPermission(settime);
		pm.addPermission(star);
		pm.addPermission(setcredits);
		pm.addPermission(setcreditsother);
		pm.addPermission(disable);
		pm.addPermission(disableother);
		pm.addPermission(enable);
		pm.addPermission(enableother);
		// Created here rather than at declaration; onEntityDamageEntity writes into it, so it must
		// exist before the first damage event arrives.
		entitydamagers = new HashMap<String, String>();

		// Config
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();

		// Config Variables
		startingcredit = this.getConfig().getInt("startingcredit");
		hoursbanned = this.getConfig().getInt("hoursbanned");
		minsbanned = this.getConfig().getInt("minsbanned");
		secondsbanned = this.getConfig().getInt("secondsbanned");
		killsuntilgain = this.getConfig().getInt("killsuntilgain");
		gain = this.getConfig().getInt("gain");
		liveslimit = this.getConfig().getInt("liveslimit");
		limitedgainmsg = this.getConfig().getString("limitedgainmsg");
		killedmsg = this.getConfig().getString("killedmsg");
		gainmsg = this.getConfig().getString("gainmsg");
		bannedmsg = this.getConfig().getString("bannedmsg");
		prebanmsg = this.getConfig().getString("prebanmsg");
		broadcastedbannedmsg = this.getConfig()
				.getString("broadcastedbannedmsg");
		firstjoinmsg = this.getConfig().getString("firstjoinmsg");
		normaljoinmsg = this.getConfig().getString("normaljoinmsg");
		creditlosemsg = this.getConfig().getString("creditlosemsg");
		resetkills = this.getConfig().getString("resetkills");
		resetkillsmsg = this.getConfig().getString("resetkillsmsg");

		// Any value other than "true" or "false" also leaves rk false, so a typo in the setting
		// simply disables kill resets; a null resetkills would throw here.
		if (resetkills.equalsIgnoreCase("true")) {
			rk = true;
		} else if (resetkills.equalsIgnoreCase("false")) {
			rk = false;
		} else {
			rk = false;
		}

		// Restores bans saved by onDisable. The saved "h:m:s" text is re-stored in time before
		// startBan(String) runs, because that overload does not set a time itself and its task
		// reads the entry on its first tick. The persisted key is then cleared, so it is only
		// written again at the next shutdown. Example: bannedtime "0:14:3" becomes time entry
		// "0:14:3".
		for (OfflinePlayer p : this.getServer().getOfflinePlayers()) {

			if (this.getPlayersConfig().contains(
					"players." + p.getUniqueId().toString() + ".bannedtime")) {
				// This player is banned!
				int[] bannedtime = this.getTime(this.getPlayersConfig()
						.getString(
								"players." + p.getUniqueId().toString()
										+ ".bannedtime"));
				int hrs = bannedtime[0];
				int minutes = bannedtime[1];
				int secs = bannedtime[2];

				this.time.put(p.getUniqueId().toString(), String.valueOf(hrs)
						+ ":" + minutes + ":" + secs);
				this.startBan(p.getName());
				this.getPlayersConfig().set(
						"players." + p.getUniqueId().toString() + ".bannedtime", null);
			}

		}

		// Covers players already online when the plugin enables: anyone with no credits key gets
		// startingcredit, and hasPlayedBefore chooses the first-join or the normal-join message.
		for (Player p : this.getServer().getOnlinePlayers()) {
			if (!this.getPlayersConfig().contains(
					"players." + p.getUniqueId().toString() + ".credits")) {

				OfflinePlayer offlinePlayer = this.getServer().getOfflinePlayer(
						p.getName());
				if (!offlinePlayer.hasPlayedBefore()) {
					// New Player!
					this.getPlayersConfig().set(
							"players." + p.getUniqueId().toString() + ".credits",
							startingcredit);
					// saveDefaultConfig only copies bundled files that are absent.
					// savePlayersConfig must write the in-memory change before reloadPlayersConfig
					// replaces playersConfig with a fresh read of the file; in the other order the
					// change would be lost.
					this.saveDefaultConfig();
					this.savePlayersConfig();
					this.reloadPlayersConfig();

					if (firstjoinmsg != "")
						p.sendMessage(colorFilter(configFilter(firstjoinmsg, p)));
				} else {
					// Old Player!
					this.getPlayersConfig().set(
							"players." + p.getUniqueId().toString() + ".credits",
							startingcredit);
					this.saveDefaultConfig();
					this.savePlayersConfig();
					this.reloadPlayersConfig();

					p.sendMessage(colorFilter(configFilter(normaljoinmsg, p)));
				}
			}

			// Ensures a disabled entry exists, defaulting to the text "false"; the disable and
			// enable commands read this key and call equals on its value.
			if (this.getPlayersConfig().getString(
					"players." + p.getUniqueId().toString() + ".disabled") == ""
					|| this.getPlayersConfig().getString(
							"players." + p.getUniqueId().toString()
									+ ".disabled") == null)
				this.getPlayersConfig().set(
						"players." + p.getUniqueId().toString() + ".disabled",
						"false");

			if (bannedplayers.containsKey(p.getName())) {
				// This player is banned!
				int[] bannedtime = this.getTime(this.getPlayersConfig()
						.getString(
								"players." + p.getUniqueId().toString()
										+ ".bannedtime"));
				int hrs = bannedtime[0];
				int minutes = bannedtime[1];
				int secs = bannedtime[2];

				this.time.put(p.getUniqueId().toString(), String.valueOf(hrs)
						+ ":" + minutes + ":" + secs);
				this.startBan(p.getName());
			}

		}

		for (Player olp : this.getServer().getOnlinePlayers()) {

			if (!this.getPlayersConfig().contains(
					"players." + olp.getUniqueId().toString()))
				this.getPlayersConfig().set(
						"players." + olp.getUniqueId().toString(), "");

		}

		// Writes the credits and disabled defaults set above. savePermsConfig writes only if the
		// permission documentation has been loaded, which nothing earlier in startup does.
		this.saveDefaultConfig();
		this.savePlayersConfig();
		this.savePermsConfig();

		// Rebuilds disabledPlayers from the file; only an exact, case-sensitive "true" counts as
		// disabled.
		for (OfflinePlayer offlinep : Bukkit.getOfflinePlayers()) {

			if ("true".equals(this.getPlayersConfig().getString(
					"players." + offlinep.getUniqueId().toString()
							+ ".disabled")))
				this.disabledPlayers.add(offlinep.getUniqueId().toString());

		}

	}

	/**
	 * Persists each running ban's remaining time as bannedtime so that onEnable can restart its
	 * countdown. The text keeps whatever form it had, so "0:0:90" stays "0:0:90".
	 */
	public void onDisable() {
		for (String uuid : this.bannedplayers.keySet()) {
			int[] bannedtime = this.getTime(this.time.get(uuid));
			int hours = bannedtime[0];
			int mins = bannedtime[1];
			int secs = bannedtime[2];

			this.getPlayersConfig().set(
					"players." + uuid + ".bannedtime",
					String.valueOf(hours) + ":" + String.valueOf(mins) + ":"
							+ String.valueOf(secs));
			// Writes to disk, reloads, then writes again; the first save must precede the reload
			// or the bannedtime just set would be discarded.
			this.saveDefaultConfig();
			this.savePlayersConfig();
			this.reloadPlayersConfig();
			this.savePlayersConfig();
		}

		// Removes exactly the permission objects onEnable added, so a later enable can add them
		// again.
		PluginManager pm = getServer().getPluginManager();
		pm.removePermission(add);
		pm.removePermission(sub);
		pm.removePermission(unban);
		pm.removePermission(cangain);
		pm.removePermission(settime);
		pm.removePermission(star);
		pm.removePermission(setcredits);
		pm.removePermission(setcreditsother);
		pm.removePermission(disable);
		pm.removePermission(disableother);
		pm.removePermission(enable);
		pm.removePermission(enableother);
	}

	@EventHandler
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		Player player = event.getPlayer();
		if (this.disabledPlayers.contains(player.getUniqueId().toString()))
			return;

		if (this.getPlayersConfig().getInt(
				"players." + player.getUniqueId().toString() + ".credits") == 0) {

			// The mark must go before the kick: onPlayerJoinEvent returns early for marked
			// players, so a leftover entry would skip the ban kick on rejoin.
			respawning.remove(player.getUniqueId().toString());

			// The countdown is started before the kick, so the player is already in bannedplayers
			// and has a time entry when bannedmsg expands %time% and when they try to rejoin.
			this.startBan(player);
			player.kickPlayer(colorFilter(configFilter(bannedmsg, player)));

			if (this.broadcastedbannedmsg != "")
				Bukkit.broadcastMessage(colorFilter(configFilter(
						this.broadcastedbannedmsg, player)));
		}

	}

	@EventHandler
	public void onPlayerDeathEvent(PlayerDeathEvent event) {

		Player player = event.getEntity();
		if (this.disabledPlayers.contains(player.getUniqueId().toString()))
			return;

		if (this.getPlayersConfig().getInt(
				"players." + player.getUniqueId().toString() + ".credits") == 0) {

			this.getServer().getLogger().log(Level.SEVERE,
					"Player not registered in players.yml!");
		} else {

			int credit = this.getPlayersConfig().getInt(
					"players." + player.getUniqueId().toString() + ".credits");

			// True only for the last credit, meaning credit was 1 before this death.
			if (credit - 1 == 0) {

				// Remove 1 Credit from Players credit Bank (Player is now
				// banned)
				this.getPlayersConfig().set(
						"players." + player.getUniqueId().toString()
								+ ".credits", 0);
				this.savePlayersConfig();
				this.reloadPlayersConfig();
				this.savePlayersConfig();
				// This mark is what onPlayerRespawn turns into a ban; it also makes
				// onPlayerJoinEvent skip the player if they leave and rejoin before respawning.
				respawning.put(player.getUniqueId().toString(), null);
				// The pre-ban message is sent by a task scheduled two ticks after the death event,
				// not inside it.
				if (this.prebanmsg != "")
					Bukkit.getScheduler().scheduleSyncDelayedTask(this,
							new Runnable() {

								@Override
								public void run() {
									player.sendMessage(colorFilter(configFilter(
											prebanmsg, player)));
								}
							}, 2L);
			} else {
				// Remove 1 Credit from players credit bank (Player isn't
				// banned)
				int currentcredit = this.getPlayersConfig().getInt(
						"players." + player.getUniqueId().toString()
								+ ".credits");
				this.getPlayersConfig().set(
						"players." + player.getUniqueId().toString()
								+ ".credits", currentcredit - 1);
				this.saveDefaultConfig();
				this.savePlayersConfig();
				this.reloadPlayersConfig();
				this.savePlayersConfig();

				if (creditlosemsg != "") {
					player.sendMessage(colorFilter(configFilter(creditlosemsg,
							player)));
				}
			}
		}

		// The reset is only set in memory here; it reaches players.yml with the next save call
		// anywhere in the plugin. It also runs for the 0-credit logged case above.
		if (rk) {
			this.getPlayersConfig().set(
					"players." + player.getUniqueId().toString() + ".killed", 0);
			player.sendMessage(colorFilter(configFilter(this.resetkillsmsg,
					player)));
		}
	}

	@EventHandler
	public void onPlayerJoinEvent(PlayerJoinEvent event) {

		Player player = event.getPlayer();

		// Stores the default "false" for players seen for the first time, since the enable and
		// disable commands call equals on this value.
		if (this.getPlayersConfig().getString(
				"players." + player.getUniqueId().toString() + ".disabled") == null)
			this.getPlayersConfig().set(
					"players." + player.getUniqueId().toString() + ".disabled", "false");

		// A player who died on their last credit and rejoins before respawning is left alone; the
		// ban starts when they respawn.
		if (respawning.containsKey(player.getUniqueId().toString()))
			return;

		if (this.disabledPlayers.contains(player.getUniqueId().toString()))
			return;

		// Player is Banned! (Ban again!)
		if (bannedplayers.containsKey(player.getUniqueId().toString())) {

			Bukkit.getScheduler().scheduleSyncDelayedTask(this,
					new Runnable() {

						@Override
						public void run() {
							player.kickPlayer(colorFilter(configFilter(
									bannedmsg, player)));
						}
					}, 3L);

			player.kickPlayer(colorFilter(configFilter(bannedmsg, player)));
			return;

		}

		// Player is Not Banned
		OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player.getName());

		// Credits are never restored when a ban ends, so the first join after a countdown expires
		// finds 0 here and resets them to startingcredit with the normal join message. A brand-new
		// player takes the same path with the first-join message.
		if (this.getPlayersConfig().getInt(
				"players." + player.getUniqueId().toString() + ".credits") == 0) {

			if (!offlinePlayer.hasPlayedBefore()) {
				// New Player (Send First Join msg)
				this.getPlayersConfig().set(
						"players." + player.getUniqueId().toString()
								+ ".credits", startingcredit);
				this.saveDefaultConfig();
				this.savePlayersConfig();
				this.reloadPlayersConfig();

				if (firstjoinmsg != "")
					player.sendMessage(colorFilter(configFilter(firstjoinmsg,
							player)));

			} else {
				// Old Player (reset credit and send normal join msg)
				this.getPlayersConfig().set(
						"players." + player.getUniqueId().toString()
								+ ".credits", startingcredit);
				this.saveDefaultConfig();
				this.savePlayersConfig();
				this.reloadPlayersConfig();

				player.sendMessage(colorFilter(configFilter(normaljoinmsg,
						player)));

			}
		} else {
			player.sendMessage(colorFilter(configFilter(normaljoinmsg, player)));
		}

	}

	@EventHandler
	public void onEntityDamageEntity(EntityDamageByEntityEvent event) {

		if (!(event.getEntity() instanceof Player))
			return;

		Player damaged = (Player) event.getEntity();

		if (!(event.getDamager() instanceof Player))
			return;

		Player damager = (Player) event.getDamager();

		if (this.disabledPlayers.contains(damager.getUniqueId().toString()))
			return;

		// Both values are truncated to int before the kill test. Example: health 3.8 becomes 3 and
		// damage 3.1 becomes 3, which counts as a kill; health 4.0 against damage 3.9 compares 4
		// with 3, which does not.
		int remaininghealth = (int) damaged.getHealth();
		int damage = (int) event.getDamage();

		if (damage >= remaininghealth) {

			// Writing 0 when the read already gave 0 creates the killed key for a player who never
			// had one.
			if (this.getPlayersConfig().getInt(
					"players." + damager.getUniqueId().toString() + ".killed") == 0) {

				this.getPlayersConfig().set(
						"players." + damager.getUniqueId().toString()
								+ ".killed", 0);
				this.saveDefaultConfig();
				this.savePlayersConfig();
				this.reloadPlayersConfig();
				this.savePlayersConfig();
			}

			int killed = this.getPlayersConfig().getInt(
					"players." + damager.getUniqueId().toString() + ".killed");
			int credit = this.getPlayersConfig()
					.getInt(
							"players." + damager.getUniqueId().toString()
									+ ".credits");

			// Example with killsuntilgain 3: a stored count of 2 gives 2+1 >= 3, so this kill
			// converts and the count resets to 0; every third kill therefore converts.
			if (killed + 1 >= killsuntilgain) {

				// At or above the cap, credits are set to liveslimit, which also pulls down any
				// higher value, and nothing is gained. Below the cap, gain is added unclamped:
				// credit 4, gain 3 and limit 5 give 7, and the next conversion brings it back to
				// 5.
				if (credit >= this.liveslimit) {

					// Cap the credit at the limit and reset the killed count
					this.getPlayersConfig().set(
							"players." + damager.getUniqueId().toString()
									+ ".credits", this.liveslimit);

					this.getPlayersConfig().set(
							"players." + damager.getUniqueId().toString()
									+ ".killed", 0);
					this.saveDefaultConfig();
					this.savePlayersConfig();
					this.reloadPlayersConfig();
					this.savePlayersConfig();

					damager.sendMessage(colorFilter(configFilter(
							this.limitedgainmsg, damager)));
				} else {

					// Increase credit to the damager reset the killed count
					this.getPlayersConfig().set(
							"players." + damager.getUniqueId().toString()
									+ ".killed", 0);

					this.getPlayersConfig().set(
							"players." + damager.getUniqueId().toString()
									+ ".credits", credit + this.gain);
					damager.sendMessage(colorFilter(configFilter(this.gainmsg,
							damager)));
					this.saveDefaultConfig();
					this.savePlayersConfig();
					this.reloadPlayersConfig();
					this.savePlayersConfig();
				}
			} else {
				// Increase killed count
				this.getPlayersConfig().set(
						"players." + damager.getUniqueId().toString()
								+ ".killed", killed + 1);
				damager.sendMessage(colorFilter(configFilter(this.killedmsg,
						damager)));
				damager.sendMessage(ChatColor.GREEN + "Test");

				this.saveDefaultConfig();
				this.savePlayersConfig();
				this.reloadPlayersConfig();
				this.savePlayersConfig();
			}
		} else {
			// On a non-lethal hit the damaged player's last attacker is recorded. 2 * 60 ticks is
			// about six seconds at 20 ticks per second; the reset stores null rather than removing
			// the key.
			this.entitydamagers.put(damaged.getUniqueId().toString(), damager
					.getUniqueId().toString());
			this.getServer().getScheduler()
					.scheduleSyncDelayedTask(this, new Runnable() {

						@Override
						public void run() {
							entitydamagers.put(damaged.getUniqueId()
									.toString(), null);
						}
					}, 2 * 60L);
		}
	}

	// Filters
	public String colorFilter(String msg) {

		// Turns &-codes into ChatColor codes: digits 0 to 9, and the letters a to f, k, l, m, n
		// and o in either case. Any other & sequence stays as typed. Example: "&cLost &lone"
		// becomes RED + "Lost " + BOLD + "one". The output contains no & codes, so the order of
		// replacements cannot cascade.
		if (msg.contains("&0"))
			msg = msg.replace("&0", ChatColor.BLACK + "");

		if (msg.contains("&1"))
			msg = msg.replace("&1", ChatColor.DARK_BLUE + "");

		if (msg.contains("&2"))
			msg = msg.replace("&2", ChatColor.DARK_GREEN + "");

		if (msg.contains("&3"))
			msg = msg.replace("&3", ChatColor.DARK_AQUA + "");

		if (msg.contains("&4"))
			msg = msg.replace("&4", ChatColor.DARK_RED + "");

		if (msg.contains("&5"))
			msg = msg.replace("&5", ChatColor.DARK_PURPLE + "");

		if (msg.contains("&6"))
			msg = msg.replace("&6", ChatColor.GOLD + "");

		if (msg.contains("&7"))
			msg = msg.replace("&7", ChatColor.GRAY + "");

		if (msg.contains("&8"))
			msg = msg.replace("&8", ChatColor.DARK_GRAY + "");

		if (msg.contains("&9"))
			msg = msg.replace("&9", ChatColor.BLUE + "");

		if (msg.contains("&A"))
			msg = msg.replace("&A", ChatColor.GREEN + "");

		if (msg.contains("&a"))
			msg = msg.replace("&a", ChatColor.GREEN + "");

		if (msg.contains("&B"))
			msg = msg.replace("&B", ChatColor.AQUA + "");

		if (msg.contains("&b"))
			msg = msg.replace("&b", ChatColor.AQUA + "");

		if (msg.contains("&C"))
			msg = msg.replace("&C", ChatColor.RED + "");

		if (msg.contains("&c"))
			msg = msg.replace("&c", ChatColor.RED + "");

		if (msg.contains("&D"))
			msg = msg.replace("&D", ChatColor.LIGHT_PURPLE + "");

		if (msg.contains("&d"))
			msg = msg.replace("&d", ChatColor.LIGHT_PURPLE + "");

		if (msg.contains("&E"))
			msg = msg.replace("&E", ChatColor.YELLOW + "");

		if (msg.contains("&e"))
			msg = msg.replace("&e", ChatColor.YELLOW + "");

		if (msg.contains("&F"))
			msg = msg.replace("&F", ChatColor.WHITE + "");

		if (msg.contains("&f"))
			msg = msg.replace("&f", ChatColor.WHITE + "");

		if (msg.contains("&M"))
			msg = msg.replace("&M", ChatColor.STRIKETHROUGH + "");

		if (msg.contains("&m"))
			msg = msg.replace("&m", ChatColor.STRIKETHROUGH + "");

		if (msg.contains("&N"))
			msg = msg.replace("&N", ChatColor.UNDERLINE + "");

		if (msg.contains("&n"))
			msg = msg.replace("&n", ChatColor.UNDERLINE + "");

		if (msg.contains("&L"))
			msg = msg.replace("&L", ChatColor.BOLD + "");

		if (msg.contains("&l"))
			msg = msg.replace("&l", ChatColor.BOLD + "");

		if (msg.contains("&K"))
			msg = msg.replace("&K", ChatColor.MAGIC + "");

		if (msg.contains("&k"))
			msg = msg.replace("&k", ChatColor.MAGIC + "");

		if (msg.contains("&O"))
			msg = msg.replace("&O", ChatColor.ITALIC + "");

		if (msg.contains("&o"))
			msg = msg.replace("&o", ChatColor.ITALIC + "");

		return msg;
	}

	/**
	 * Expands placeholders for one player. %credit% is the stored credit count, %player% the
	 * display name, and %hours%, %mins% and %seconds% the configured ban length rather than the
	 * time left. Example for %untilgain%: killsuntilgain 5 with killed 2 gives "3".
	 */
	public String configFilter(String msg, Player player) {

		// Credits
		if (msg.contains("%credit%"))
			msg = msg.replace(
					"%credit%",
					String.valueOf(this.getPlayersConfig().getInt(
							"players." + player.getUniqueId().toString()
									+ ".credits")));

		if (msg.contains("%hours%"))
			msg = msg.replace("%hours%", String.valueOf(this.hoursbanned));

		if (msg.contains("%mins%"))
			msg = msg.replace("%mins%", String.valueOf(this.minsbanned));

		if (msg.contains("%seconds%"))
			msg = msg.replace("%seconds%", String.valueOf(this.secondsbanned));

		if (msg.contains("%player%"))
			msg = msg.replace("%player%", player.getDisplayName());

		if (msg.contains("%untilgain%"))
			msg = msg
					.replace(
							"%untilgain%",
							this.killsuntilgain
									- this.getPlayersConfig()
											.getInt(
													"players."
															+ player.getUniqueId()
																	.toString()
															+ ".killed") + "");

		// %time% is the remaining ban time from the time map. It needs an entry for the player,
		// because getTime on null throws; bannedmsg meets this, since startBan runs before the
		// kick.
		if (msg.contains("%time%")) {
			int[] ints = this.getTime(this.time.get(Bukkit.getServer()
					.getOfflinePlayer(player.getName()).getUniqueId().toString()));

			int seconds = ints[2];
			int mins = ints[1];
			int hours = ints[0];
			msg = msg.replace(
					"%time%",
					String.valueOf(hours) + " hours, " + String.valueOf(mins)
							+ " minutes, and " + String.valueOf(seconds)
							+ " seconds");
		}

		return msg;
	}

	// Misc.
	public int[] getTime(String s) {

		// split runs outside any try, so a null argument throws NullPointerException instead of
		// returning null. Each field is parsed in its own try. A non-number, or fewer than three
		// parts (an ArrayIndexOutOfBoundsException, which the catch of Exception also covers),
		// prints a stack trace and returns null; callers index the result directly. Extra parts
		// are ignored and negatives parse: "-1:70:5" gives [-1, 70, 5].
		String[] helper = s.split(":");
		int hours = 0, mins = 0, seconds = 0;
		try {
			hours = Integer.parseInt(helper[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			mins = Integer.parseInt(helper[1]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			seconds = Integer.parseInt(helper[2]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		int[] ints = new int[3];

		ints[0] = hours;
		ints[1] = mins;
		ints[2] = seconds;

		return ints;

	}

	/**
	 * The header and both help lines always show. Each later line shows only when the sender holds
	 * that subcommand's node or hclives.*, so the page lists what the sender may run.
	 */
	public void sendHelpMessage(CommandSender sender) {
		sender.sendMessage(ChatColor.DARK_AQUA + "[" + ChatColor.DARK_RED
				+ "HC" + ChatColor.RED + "Lives" + ChatColor.DARK_AQUA + "]");
		sender.sendMessage(ChatColor.GREEN + "/hclives" + ChatColor.WHITE
				+ " | " + ChatColor.DARK_BLUE + "Shows this page!");
		sender.sendMessage(ChatColor.GREEN + "/hclives help" + ChatColor.WHITE
				+ " | " + ChatColor.DARK_BLUE + "Shows this page!");
		if (sender.hasPermission(add) || sender.hasPermission(star))
			sender.sendMessage(ChatColor.GREEN
					+ "/hclives add <sec|min|hour> <time> <player>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Adds a certain amount of time to a players ban!");

		if (sender.hasPermission(sub) || sender.hasPermission(star))
			sender.sendMessage(ChatColor.GREEN
					+ "/hclives subtract <sec|min|hour> <time> <player>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Subtracts a certain amount of time from a players ban!");

		if (sender.hasPermission(unban) || sender.hasPermission(star))
			sender.sendMessage(ChatColor.GREEN + "/hclives unban <player>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Unbans a banned player!");

		if (sender.hasPermission(getcredit) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives getcredit"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Displays the players credit!");
		}

		if (sender.hasPermission(getkills) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives getkills"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Displays the players kills.");
		}

		if (sender.hasPermission(settime) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN
					+ "/hclives settime <player> <secs> <mins> <hours>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Sets the ban time for a certain player");
		}

		if (sender.hasPermission(setcredits) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives setcredit <num>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Sets the Credit for");
		}

		if (sender.hasPermission(gettime) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives gettime <player>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Gets the time of a banned player!");
		}

		if (sender.hasPermission(disable) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives disable"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Disables the Player from being effected by HCLives!");
		}

		if (sender.hasPermission(disableother) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives disable <Player>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Disables a specified Player from being effected"
					+ " by HCLives!");
		}

		if (sender.hasPermission(enable) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives enable"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Enables the Player from being effected by HCLives!");
		}

		if (sender.hasPermission(enableother) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives enable <Player>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Enables a specified Player from being effected"
					+ " by HCLives!");
		}

	}

	// Perm Documentation Config
	public void reloadPermsConfig() {
		// Reads permdocumentation.yml fresh from the data folder, then sets the jar's bundled copy
		// as defaults; a key missing from the file falls back to the bundled value on read.
		if (permdocumentationConfigFile == null) {
			permdocumentationConfigFile = new File(getDataFolder(),
					"permdocumentation.yml");
		}
		permdocumentationConfig = YamlConfiguration
				.loadConfiguration(permdocumentationConfigFile);

		InputStream defConfigStream = getResource("permdocumentation.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			permdocumentationConfig.setDefaults(defConfig);
		}
	}

	/**
	 * Loads on first use, so callers never get null once the data folder is readable.
	 */
	public FileConfiguration getPermDocumentationConfig() {
		if (permdocumentationConfig == null) {
			reloadPermsConfig();
		}
		return permdocumentationConfig;
	}

	public void savePermsConfig() {
		// Returns without writing until the config has been loaded, since
		// getPermDocumentationConfig would otherwise load and then save an unchanged copy.
		if (permdocumentationConfig == null || permdocumentationConfigFile == null) {
			return;
		}
		try {
			getPermDocumentationConfig().save(permdocumentationConfigFile);
		} catch (IOException ex) {
			this.getLogger().log(
					Level.SEVERE,
					"Could not save config to " + permdocumentationConfigFile,
					ex);
		}
	}

	// Players Config
	public void reloadPlayersConfig() {
		// Each call replaces playersConfig with a new object read from disk, so unsaved in-memory
		// edits are dropped; every method here fetches through getPlayersConfig each time, so none
		// keeps a stale reference.
		if (playersConfigFile == null) {
			playersConfigFile = new File(getDataFolder(), "players.yml");
		}
		playersConfig = YamlConfiguration.loadConfiguration(playersConfigFile);

		// The bundled players.yml becomes the defaults, so a key present only in the jar's copy is
		// what getInt or getString return for players without their own entry.
		InputStream defConfigStream = getResource("players.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			playersConfig.setDefaults(defConfig);
		}
	}

	public FileConfiguration getPlayersConfig() {
		if (playersConfig == null) {
			reloadPlayersConfig();
		}
		return playersConfig;
	}

	/**
	 * Overrides JavaPlugin.saveDefaultConfig. It copies the bundled players.yml and
	 * permdocumentation.yml into the data folder only when absent, since replace is false, and
	 * does not copy config.yml; onEnable handles config.yml. It also sets both file fields, which
	 * savePlayersConfig needs.
	 */
	public void saveDefaultConfig() {
		if (playersConfigFile == null) {
			playersConfigFile = new File(getDataFolder(), "players.yml");
		}
		if (!playersConfigFile.exists()) {
			this.saveResource("players.yml", false);
		}

		if (permdocumentationConfigFile == null) {
			permdocumentationConfigFile = new File(getDataFolder(),
					"permdocumentation.yml");
		}
		if (!permdocumentationConfigFile.exists()) {
			this.saveResource("permdocumentation.yml", false);
		}

	}

	public void savePlayersConfig() {
		// Returns without writing until the player data has been loaded; a failed write is logged
		// and the in-memory data is kept.
		if (playersConfig == null || playersConfigFile == null) {
			return;
		}
		try {
			getPlayersConfig().save(playersConfigFile);
		} catch (IOException ex) {
			this.getLogger().log(Level.SEVERE,
					"Could not save config to " + playersConfigFile, ex);
		}
	}

	/**
	 * Ignores a player whose countdown is already running. Otherwise it resets the time entry to
	 * the configured length and starts a task that runs every 20 ticks (once a second) from now.
	 * The task re-reads the time text on every run, so command edits take effect on the next tick.
	 */
	public void startBan(final Player player) {

		if (this.bannedplayers.containsKey(player.getUniqueId().toString())) {
			return;
		}
		bannedplayers.put(player.getUniqueId().toString(), null);
		final Main plugin = this;
		this.time.put(player.getUniqueId().toString(),
				String.valueOf(hoursbanned) + ":" + minsbanned + ":"
						+ secondsbanned);
		threadid.put(player.getUniqueId().toString(), this.getServer().getScheduler()
				.scheduleSyncRepeatingTask(this, new Runnable() {
					@Override
					public void run() {

						int[] ints = plugin.getTime(time.get(player
								.getUniqueId().toString()));

						// When the total in seconds is at or below zero, the ban ends. The time
						// entry is kept; only bannedplayers and the task are cleared.
						if (ints[0] * 3600 + ints[1] * 60 + ints[2] <= 0) {

							bannedplayers.remove(player.getUniqueId()
									.toString());
							Bukkit.getScheduler().cancelTask(plugin.threadid.get(player.getUniqueId().toString()));
							Bukkit.broadcastMessage(player.getName()
									+ " was unbanned!");
						} else {

							// Subtract a second from the players ban!
							String[] helper = time.get(
									player.getUniqueId().toString()).split(":");
							int hours = 0, mins = 0, secs = 0;

							try {
								secs = Integer.parseInt(helper[2]);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							try {
								mins = Integer.parseInt(helper[1]);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							try {
								hours = Integer.parseInt(helper[0]);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							// Each branch lowers the total h*3600+m*60+s by exactly one. Borrowing
							// a minute gives -60+59 and borrowing an hour gives -3600+3540+59. So
							// "1:0:0" becomes "0:59:59", "0:1:0" becomes "0:0:59", and a
							// denormalised "0:0:90" becomes "0:0:89".
							if (secs != 0) {
								secs--;
								time.put(
										Bukkit.getServer()
												.getOfflinePlayer(player.getName())
												.getUniqueId().toString(),
										String.valueOf(hours) + ":" + mins
												+ ":" + secs);
							} else {

								if (mins == 0) {
									hours--;
									mins = 59;
									secs = 59;
									time.put(Bukkit.getServer()
											.getOfflinePlayer(player.getName())
											.getUniqueId().toString(),
											String.valueOf(hours) + ":" + mins
													+ ":" + secs);
								} else {
									mins--;
									secs = 59;
									time.put(Bukkit.getServer()
											.getOfflinePlayer(player.getName())
											.getUniqueId().toString(),
											String.valueOf(hours) + ":" + mins
													+ ":" + secs);

								}
							}
						}

					}

				}, 0l, 20l));
	}

	/**
	 * Countdown used for restored bans, where only a name is known. It does not set time, so the
	 * caller must store the entry first, as onEnable does; without one, getTime(null) throws
	 * inside the task. Its task id is stored under the name string.
	 */
	public void startBan(final String player) {

		if (this.bannedplayers.containsKey(Bukkit.getOfflinePlayer(player).getUniqueId().toString())) {
			return;
		}
		bannedplayers.put(Bukkit.getOfflinePlayer(player).getUniqueId().toString(), null);
		final Main plugin = this;
		threadid.put(player, this.getServer().getScheduler()
				.scheduleSyncRepeatingTask(this, new Runnable() {
					@Override
					public void run() {

						int[] ints = new int[3];

						if (Bukkit.getServer().getOfflinePlayer(player).getUniqueId()
								.toString() == null
								&& Bukkit.getServer().getOfflinePlayer(player)
										.getUniqueId().toString() != "") {
							ints = null;
						} else {
							ints = plugin.getTime(time.get(Bukkit
									.getServer().getOfflinePlayer(player)
									.getUniqueId().toString()));
						}

						// Same end-of-ban test and one-second step as the Player overload; the
						// task id is looked up by the name it was stored under.
						if (ints[0] * 3600 + ints[1] * 60 + ints[2] <= 0) {

							bannedplayers.remove(Bukkit.getOfflinePlayer(player).getUniqueId().toString());
							Bukkit.getScheduler().cancelTask(plugin.threadid.get(player));
							Bukkit.broadcastMessage(player + " was unbanned!");
						} else {

							// Subtract a second from the players ban!
							String[] helper = time
									.get(Bukkit.getServer().getOfflinePlayer(player)
											.getUniqueId().toString())
									.split(":");
							int hours = 0, mins = 0, secs = 0;

							try {
								secs = Integer.parseInt(helper[2]);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							try {
								mins = Integer.parseInt(helper[1]);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							try {
								hours = Integer.parseInt(helper[0]);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							if (secs != 0) {
								secs--;
								time.put(
										Bukkit.getServer().getOfflinePlayer(player)
												.getUniqueId().toString(),
										String.valueOf(hours) + ":" + mins
												+ ":" + secs);
							} else {

								if (mins == 0) {
									hours--;
									mins = 59;
									secs = 59;
									time.put(Bukkit.getServer()
											.getOfflinePlayer(player).getUniqueId()
											.toString(),
											String.valueOf(hours) + ":" + mins
													+ ":" + secs);
								} else {
									mins--;
									secs = 59;
									time.put(Bukkit.getServer()
											.getOfflinePlayer(player).getUniqueId()
											.toString(),
											String.valueOf(hours) + ":" + mins
													+ ":" + secs);

								}
							}
						}

					}

				}, 0l, 20l));
	}

	/**
	 * Only the label hclives is handled. Subcommands match ignoring case, except getcredit, which
	 * uses equals. Most paths return false, which makes Bukkit also print the command's usage text
	 * from plugin.yml; only some enable and disable branches return true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		if (commandLabel.equalsIgnoreCase("hclives")) {

			if (args.length == 0) {
				sendHelpMessage(sender);
				return false;
			}

			// Needs exactly four arguments: unit, amount and player. An unknown unit sends no
			// reply.
			if (args[0].equalsIgnoreCase("add")) {
				if (sender.hasPermission(this.add) || sender.hasPermission(star)) {

					if (args.length != 4) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Usage: /hclives add <sec|min|hour> <time> <player>");
						return false;
					}

					if (args[1].equalsIgnoreCase("sec")
							|| args[1].equalsIgnoreCase("seconds")
							|| args[1].equalsIgnoreCase("second")) {

						int addedtime = 0;
						try {
							addedtime = Integer.parseInt(args[2]);
						} catch (Exception e) {
							sender.sendMessage(ChatColor.DARK_RED + args[2]
									+ " is not a valid number!");
							return false;
						}

						String playername = args[3];

						// The seconds variant also requires the player to be offline; the minutes
						// and hours variants only require a running ban.
						if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())
								|| !(Bukkit.getServer().getPlayer(playername) == null)) {
							sender.sendMessage(ChatColor.DARK_RED + "Player: "
									+ args[3] + " is not banned!");
							return false;
						}

						int[] playertime = this.getTime(time.get(Bukkit.getServer().getOfflinePlayer(playername)
								.getUniqueId().toString()));
						int hours = playertime[0];
						int mins = playertime[1];
						int secs = playertime[2];

						// The amount is added to one field without carrying: "0:30:50" plus 20
						// seconds is stored as "0:30:70", which the countdown still lowers one
						// second at a time.
						secs = secs + addedtime;
						this.time.put(
										Bukkit.getServer().getOfflinePlayer(playername)
												.getUniqueId().toString(),
								String.valueOf(hours) + ":" + String.valueOf(mins)
										+ ":" + String.valueOf(secs));

						// These saves write players.yml as it stands; the changed time exists only
						// in the time map until onDisable writes bannedtime.
						this.saveDefaultConfig();
						this.savePlayersConfig();
						this.reloadPlayersConfig();
						this.savePlayersConfig();

						sender.sendMessage(ChatColor.GREEN + "Player: "
								+ playername + "'s ban time is now: " + hours
								+ " hours, " + mins + " mins, and " + secs
								+ " seconds.");

					} else if (args[1].equalsIgnoreCase("min")
							|| args[1].equalsIgnoreCase("minutes")
							|| args[1].equalsIgnoreCase("minute")) {

						int addedtime = 0;
						try {
							addedtime = Integer.parseInt(args[2]);
						} catch (Exception e) {
							sender.sendMessage(ChatColor.DARK_RED + args[2]
									+ " is not a valid number!");
							return false;
						}

						String playername = args[3];

						if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())) {
							sender.sendMessage(ChatColor.DARK_RED + "Player: "
									+ args[3] + " is not banned!");
							return false;
						}

						int[] playertime = this.getTime(time.get(Bukkit
								.getServer().getOfflinePlayer(playername)
								.getUniqueId().toString()));
						int hours = playertime[0];
						int mins = playertime[1];
						int secs = playertime[2];

						mins = mins + addedtime;
						this.time.put(
										Bukkit.getServer().getOfflinePlayer(playername)
												.getUniqueId().toString(),
								String.valueOf(hours) + ":" + String.valueOf(mins)
										+ ":" + String.valueOf(secs));

						this.saveDefaultConfig();
						this.savePlayersConfig();
						this.reloadPlayersConfig();
						this.savePlayersConfig();

						sender.sendMessage(ChatColor.GREEN + "Player: "
								+ playername + "'s ban time is now: " + hours
								+ " hours, " + mins + " mins, and " + secs
								+ " seconds.");

					} else if (args[1].equalsIgnoreCase("hour")
							|| args[1].equalsIgnoreCase("hours")) {

						int addedtime = 0;
						try {
							addedtime = Integer.parseInt(args[2]);
						} catch (Exception e) {
							sender.sendMessage(ChatColor.DARK_RED + args[2]
									+ " is not a valid number!");
							return false;
						}

						String playername = args[3];

						if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())) {
							sender.sendMessage(ChatColor.DARK_RED + "Player: "
									+ args[3] + " is not banned!");
							return false;
						}

						int[] playertime = this.getTime(time.get(Bukkit
								.getServer().getOfflinePlayer(playername)
								.getUniqueId().toString()));
						int hours = playertime[0];
						int mins = playertime[1];
						int secs = playertime[2];

						hours = hours + addedtime;
						this.time.put(
										Bukkit.getServer().getOfflinePlayer(playername)
												.getUniqueId().toString(),
								String.valueOf(hours) + ":" + String.valueOf(mins)
										+ ":" + String.valueOf(secs));

						this.saveDefaultConfig();
						this.savePlayersConfig();
						this.reloadPlayersConfig();
						this.savePlayersConfig();

						sender.sendMessage(ChatColor.GREEN + "Player: "
								+ playername + "'s ban time is now: " + hours
								+ " hours, " + mins + " mins, and " + secs
								+ " seconds.");

					}

				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.add!");
				}

			} else if (args[0].equalsIgnoreCase("sub")
					|| args[0].equalsIgnoreCase("subtract")) {

				// Mirrors add, but subtracts; without the permission this branch sends no reply.
				if (sender.hasPermission(this.sub) || sender.hasPermission(star)) {

					if (args.length != 4) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Usage: /hclives subtract <sec|min|hour> <time> <player>");
						return false;
					}

					if (args[1].equalsIgnoreCase("sec")
							|| args[1].equalsIgnoreCase("seconds")
							|| args[1].equalsIgnoreCase("second")) {

						int subtractedtime = 0;
						try {
							subtractedtime = Integer.parseInt(args[2]);
						} catch (Exception e) {
							sender.sendMessage(ChatColor.DARK_RED + args[2]
									+ " is not a valid number!");
							return false;
						}

						String playername = args[3];

						if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())
								|| !(Bukkit.getServer().getPlayer(playername) == null)) {
							sender.sendMessage(ChatColor.DARK_RED + "Player: "
									+ args[3] + " is not banned!");
							return false;
						}

						int[] playertime = this.getTime(time.get(Bukkit.getServer().getOfflinePlayer(playername)
								.getUniqueId().toString()));
						int hours = playertime[0];
						int mins = playertime[1];
						int secs = playertime[2];

						// Fields can go negative: "0:1:0" minus 90 seconds is stored as "0:1:-90",
						// a total of -30, so the next countdown tick ends the ban.
						secs = secs - subtractedtime;
						this.time.put(
										Bukkit.getServer().getOfflinePlayer(playername)
												.getUniqueId().toString(),
								String.valueOf(hours) + ":" + String.valueOf(mins)
										+ ":" + String.valueOf(secs));

						this.saveDefaultConfig();
						this.savePlayersConfig();
						this.reloadPlayersConfig();
						this.savePlayersConfig();

						sender.sendMessage(ChatColor.GREEN + "Player: "
								+ playername + "'s ban time is now: " + hours
								+ " hours, " + mins + " mins, and " + secs
								+ " seconds.");

					} else if (args[1].equalsIgnoreCase("min")
							|| args[1].equalsIgnoreCase("minutes")
							|| args[1].equalsIgnoreCase("minute")) {

						int subtractedtime = 0;
						try {
							subtractedtime = Integer.parseInt(args[2]);
						} catch (Exception e) {
							sender.sendMessage(ChatColor.DARK_RED + args[2]
									+ " is not a valid number!");
							return false;
						}

						String playername = args[3];

						if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())) {
							sender.sendMessage(ChatColor.DARK_RED + "Player: "
									+ args[3] + " is not banned!");
							return false;
						}

						int[] playertime = this.getTime(time.get(Bukkit
								.getServer().getOfflinePlayer(playername)
								.getUniqueId().toString()));
						int hours = playertime[0];
						int mins = playertime[1];
						int secs = playertime[2];

						mins = mins - subtractedtime;
						this.time.put(
										Bukkit.getServer().getOfflinePlayer(playername)
												.getUniqueId().toString(),
								String.valueOf(hours) + ":" + String.valueOf(mins)
										+ ":" + String.valueOf(secs));

						this.saveDefaultConfig();
						this.savePlayersConfig();
						this.reloadPlayersConfig();
						this.savePlayersConfig();

						sender.sendMessage(ChatColor.GREEN + "Player: "
								+ playername + "'s ban time is now: " + hours
								+ " hours, " + mins + " mins, and " + secs
								+ " seconds.");

					} else if (args[1].equalsIgnoreCase("hour")
							|| args[1].equalsIgnoreCase("hours")) {

						int subtractedtime = 0;
						try {
							subtractedtime = Integer.parseInt(args[2]);
						} catch (Exception e) {
							sender.sendMessage(ChatColor.DARK_RED + args[2]
									+ " is not a valid number!");
							return false;
						}

						String playername = args[3];

						if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())) {
							sender.sendMessage(ChatColor.DARK_RED + "Player: "
									+ args[3] + " is not banned!");
							return false;
						}

						int[] playertime = this.getTime(time.get(Bukkit
								.getServer().getOfflinePlayer(playername)
								.getUniqueId().toString()));
						int hours = playertime[0];
						int mins = playertime[1];
						int secs = playertime[2];

						hours = hours - subtractedtime;
						this.time.put(
										Bukkit.getServer().getOfflinePlayer(playername)
												.getUniqueId().toString(),
								String.valueOf(hours) + ":" + String.valueOf(mins)
										+ ":" + String.valueOf(secs));

						this.saveDefaultConfig();
						this.savePlayersConfig();
						this.reloadPlayersConfig();
						this.savePlayersConfig();

						sender.sendMessage(ChatColor.GREEN + "Player: "
								+ playername + "'s ban time is now: " + hours
								+ " hours, " + mins + " mins, and " + secs
								+ " seconds.");

					}

				}

			} else if (args[0].equalsIgnoreCase("unban")) {

				// Without the permission this branch sends no reply.
				if (sender.hasPermission(this.unban) || sender.hasPermission(star)) {
					if (args.length != 2) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Usage: /hclives unban <Player>");
						return false;
					}

					String playername = args[1];

					if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())) {
						sender.sendMessage(ChatColor.DARK_RED + "Player: "
								+ playername + " is not banned!");
						return false;
					}

					// Setting "0:0:0" leaves the ban to the countdown task, which on its next run,
					// within a second, sees a zero total, removes the ban, cancels itself and
					// broadcasts the unban; the sender gets no reply.
					time.put(
							Bukkit.getServer().getOfflinePlayer(playername)
									.getUniqueId().toString(), "0:0:0");

				}

			} else if (args[0].equals("getcredit")) {
				// Only players may use this, since the no-argument form reports the sender's own
				// credits.
				if (sender.hasPermission(getcredit) || sender.hasPermission(star)) {

					if (sender instanceof Player) {

						if (args.length == 2) {

							if (sender.hasPermission(this.getcreditother)
									|| sender.hasPermission(star)) {

								Player targetplayer = this.getServer()
										.getPlayer(args[1]);

								String s = args[1];

								// For an offline target, all known players are scanned for an
								// exact, case-sensitive name match and their stored credits are
								// reported; an online target is read directly below, so each case
								// sends one reply.
								for (OfflinePlayer p : Bukkit
										.getOfflinePlayers())
									if (s.equals(p.getName()) && targetplayer == null) {
										sender.sendMessage(ChatColor.GREEN
												+ "Player "
												+ args[1]
												+ " has "
												+ this.getPlayersConfig()
														.getInt(
																"players."
																		+ p
																				.getUniqueId()
																				.toString()
																		+ ".credits")
												+ " credits!");
									}

								if (targetplayer != null) {
									sender.sendMessage(ChatColor.GREEN
											+ "Player "
											+ args[1]
											+ " has "
											+ this.getPlayersConfig().getInt(
													"players."
															+ targetplayer
																	.getUniqueId()
																	.toString()
															+ ".credits")
											+ " credits!");
								}

								return false;

							} else

							{
								sender.sendMessage(ChatColor.DARK_RED
										+ "You either don't have hclives.getcredit or "
										+ "hclives.getcredit.other!");
							}

						} else

						{

							Player player = (Player) sender;

							// Read as text and parsed, so a missing or non-numeric value leaves
							// realcredit at 0.
							String credit = this.getPlayersConfig().getString(
									"players."
											+ player.getUniqueId().toString()
											+ ".credits");

							int realcredit = 0;

							try {
								realcredit = Integer.parseInt(credit);
							} catch (Exception e) {

							}

							player.sendMessage(ChatColor.YELLOW
									+ "You have " + realcredit + " credit(s)!");

						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You must be a player to preform this command!");
					}
				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.enabled");
				}

			} else if (args[0].equalsIgnoreCase("help")) {
				this.sendHelpMessage(sender);
			} else if (args[0].equalsIgnoreCase("getkills")) {
				if (sender.hasPermission(getkills) || sender.hasPermission(star)) {
					if (sender instanceof Player) {

						if (args.length == 2) {

							if (sender.hasPermission(this.getkillsother)
									|| sender.hasPermission(star)) {

								String player = args[1];

								// The name is matched exactly against known players only; an
								// unknown name produces no reply.
								for (OfflinePlayer p : Bukkit
										.getOfflinePlayers())
									if (player.equals(p.getName())) {

										int killed;

										killed = this
												.getPlayersConfig()
												.getInt(
														"players." + p.getUniqueId().toString()
																+ ".killed");

										sender.sendMessage(ChatColor.GREEN
												+ "Player " + player + " has "
												+ killed + " kill(s)");

									}

								return false;

							} else

							{
								sender.sendMessage(ChatColor.DARK_RED
										+ "You either don't have hclives.getkills or "
										+ "hclives.getkills.other!");
							}

						} else

						{

							Player player = (Player) sender;
							// Reads the sender's own killed count, which is 0 if the key is
							// missing.
							int credit = this.getPlayersConfig().getInt(
									"players." + player.getUniqueId().toString()
											+ ".killed");

							player.sendMessage(ChatColor.YELLOW + "You have "
									+ credit + " kills!");

						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You must be a player to preform this command!");
					}
				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.enabled");
				}

			} else if (args[0].equalsIgnoreCase("settime")) {

				// /hclives settime player <sec> <min> <hours>
				if (sender.hasPermission(settime) || sender.hasPermission(star)) {
					// Arguments are sec, min and hours in that order, stored as "hours:min:sec":
					// "/hclives settime Alex 30 5 1" gives "1:5:30". The target must be banned and
					// offline, and a parse failure only prints a stack trace.
					if (args.length != 5) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Usage: /hclives set <player> <sec> <min> <hours>");
						return false;
					}

					String playername = args[1];

					if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())
							|| !(Bukkit.getServer().getPlayer(playername) == null)) {
						sender.sendMessage(ChatColor.DARK_RED + "Player: "
								+ args[1] + " is not banned!");
						return false;
					}

					int sec = 0, min = 0, hours = 0;

					try {
						sec = Integer.parseInt(args[2]);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

					try {
						min = Integer.parseInt(args[3]);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

					try {
						hours = Integer.parseInt(args[4]);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

					time.put(
							Bukkit.getServer().getOfflinePlayer(playername)
									.getUniqueId().toString(),
							String.valueOf(hours) + ":" + String.valueOf(min)
									+ ":" + String.valueOf(sec));

					sender.sendMessage(ChatColor.GREEN + "Set ban for player "
							+ playername + " to " + hours + " hours, " + min
							+ " minutes, and " + sec + " seconds.");
				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.settime!");
				}

			} else if (args[0].equalsIgnoreCase("setcredit")) {

				// Only players may use this. The sender needs hclives.setcredit or hclives.* even
				// to set other players' credits.
				if (sender instanceof Player) {

					Player player = (Player) sender;

					if (!player.hasPermission(setcredits) && !player.hasPermission(star)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.setcredit!");
						return false;
					}

					// Any argument count other than two means setting other players' credits. A
					// lone "setcredit" also lands here, where args[1] throws inside the try and
					// the usage line is shown.
					if (args.length != 2) {
						if (!player.hasPermission(setcreditsother) && !player.hasPermission(star)) {
							sender.sendMessage(ChatColor.DARK_RED
									+ "You don't have hclives.setcredit.other!");
							return false;
						}
						int amount = 0;
						try {
							amount = Integer.parseInt(args[1]);
						} catch (Exception e) {
							e.printStackTrace();

							sender.sendMessage(ChatColor.DARK_RED
									+ "Usage: /hclives set <num> <players..............");

							return false;
						}

						ArrayList<Player> players = new ArrayList<Player>();

						// Every argument that is not "setcredit" and does not parse as an integer
						// is a player name: "/hclives setcredit 5 Alex Sam" sets Alex and Sam to
						// 5. Numeric arguments are skipped, and the first of them is the amount.
						for (String s : args) {
							if (!s.equalsIgnoreCase("setcredit")) {

								boolean right = false;

								int tryint = 0;

								try {
									tryint = Integer.parseInt(s);
								} catch (Exception e) {
									right = true;
								}

								if (right) {
									Player target = Bukkit.getPlayer(s);

									// One offline name aborts the whole command before any credit
									// is changed.
									if (target == null) {
										sender.sendMessage(ChatColor.DARK_RED
												+ "Player not online! " + s);
										return false;
									}

									players.add(target);
								}

							}
						}

						for (Player p : players) {
							this.getPlayersConfig().set(
									"players." + p.getUniqueId().toString()
											+ ".credits", amount);
							this.saveDefaultConfig();
							this.savePlayersConfig();
							this.reloadPlayersConfig();
							this.savePlayersConfig();
						}

						sender.sendMessage(ChatColor.GREEN
								+ "Successfully set each players credit to "
								+ amount);

						return false;
					}

					// Exactly two arguments: the number sets the sender's own credits.
					int amount = 0;
					try {
						amount = Integer.parseInt(args[1]);
					} catch (Exception e) {
						e.printStackTrace();

						sender.sendMessage(ChatColor.DARK_RED
								+ "Usage: /hclives set <num>");

						return false;
					}

					this.getPlayersConfig().set(
							"players." + player.getUniqueId().toString()
									+ ".credits", amount);
					this.saveDefaultConfig();
					this.savePlayersConfig();
					this.reloadPlayersConfig();
					this.savePlayersConfig();

					player.sendMessage(ChatColor.GREEN
							+ "Successfully set your credit to " + amount + "!");

				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You must be a player to preform this command!");
				}
			} else if (args[0].equalsIgnoreCase("gettime")) {
				if (args.length != 2) {
					sender.sendMessage(ChatColor.DARK_RED
							+ "Usage: /hclives gettime <player>");
					return false;
				}

				String playername = args[1];

				// The ban is looked up by the UUID resolved from the given name, and the reply
				// shows the raw stored fields, which may be negative or above 59.
				if (!bannedplayers.containsKey(Bukkit.getOfflinePlayer(playername).getUniqueId().toString())) {
					sender.sendMessage(ChatColor.DARK_RED
							+ "Player is not banned!");
					return false;
				}

				int[] ints = this.getTime(time.get(Bukkit.getServer().getOfflinePlayer(playername)
						.getUniqueId().toString()));

				int hours = ints[0];
				int mins = ints[1];
				int secs = ints[2];

				sender.sendMessage(ChatColor.GREEN + "Player: " + playername
						+ " has " + hours + " hours, " + mins
						+ " minutes, and " + secs + " seconds!");
			} else if (args[0].equalsIgnoreCase("disable")) {

				if (args.length == 1) {
					if (sender instanceof Player) {
						Player player = (Player) sender;
						if (player.hasPermission(this.disable)) {

							// equals(null) on a stored value is false, so this test passes for any
							// value. A missing key makes get return null and the call throw, so
							// this relies on the "false" default stored at join or enable.
							if (!this.getPlayersConfig()
									.get("players."
											+ player.getUniqueId().toString()
											+ ".disabled").equals(null)) {
								if (this.getPlayersConfig()
										.get("players."
												+ player.getUniqueId()
														.toString()
												+ ".disabled").equals("true")) {
									player.sendMessage(ChatColor.DARK_RED
											+ "You are already disabled for HCLives!");
									return true;
								}
								this.getPlayersConfig().set(
										"players."
												+ player.getUniqueId()
														.toString()
												+ ".disabled", "true");
								this.saveDefaultConfig();
								this.savePlayersConfig();
								this.reloadPlayersConfig();
								this.savePlayersConfig();

								player.sendMessage(ChatColor.DARK_GREEN
										+ "You are now disabled from HCLives!");
								// The list update is what makes the event handlers ignore this
								// player from now on; the file value only matters at the next
								// startup.
								this.disabledPlayers.add(player.getUniqueId()
										.toString());
							}
						} else {
							sender.sendMessage(ChatColor.DARK_RED
									+ "You don't have hclives.disable!");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You must be a player to preform this command!");
					}
				} else {

					// Any argument count other than one or two gets the usage line; the target
					// must be online.
					if (args.length != 2) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Usage: /hclives  disable <Player>");
						return false;
					}

					if (!sender.hasPermission(disableother) && !sender.hasPermission(star)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.disable.other!");
						return false;
					}

					String playername = args[1];
					Player targetplayer = Bukkit.getServer().getPlayer(playername);
					if (targetplayer == null) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Could not find player " + playername + "!");
						return false;
					}

					// Only an exact "true" counts as already disabled, the same test onEnable uses
					// to rebuild the list.
					if ("true".equals(this.getPlayersConfig().getString("players."
							+ targetplayer.getUniqueId().toString() + ".disabled"))) {
						sender.sendMessage(ChatColor.DARK_RED + playername
								+ " is already disabled for HCLives!");
						return false;
					}

					this.getPlayersConfig()
							.set("players."
									+ targetplayer.getUniqueId().toString()
									+ ".disabled", "true");
					targetplayer
							.sendMessage(ChatColor.GREEN
									+ "You are now disabled from HCLives!");
					sender.sendMessage(ChatColor.GREEN
							+ targetplayer.getDisplayName()
							+ " is now disabled from HCLives!");

					this.saveDefaultConfig();
					this.savePlayersConfig();
					this.reloadPlayersConfig();
					this.savePlayersConfig();
					this.disabledPlayers
							.add(targetplayer.getUniqueId().toString());
				}

			} else if (args[0].equalsIgnoreCase("enable")) {

				if (args.length == 1) {
					if (sender instanceof Player) {
						Player player = (Player) sender;

						if (player.hasPermission(this.enable)) {
							// The value is compared with "", null and "false" in turn; getString
							// returning null would throw on the first equals, so this also relies
							// on the stored default.
							if (this.getPlayersConfig()
									.getString(
											"players."
													+ player.getUniqueId()
															.toString()
													+ ".disabled")
									.equals("")
									|| this.getPlayersConfig()
											.getString(
													"players."
															+ player.getUniqueId()
																	.toString()
															+ ".disabled")
											.equals(null)
									|| this.getPlayersConfig()
											.getString(
													"players."
															+ player.getUniqueId()
																	.toString()
															+ ".disabled")
											.equals("false")) {
								player.sendMessage(ChatColor.DARK_RED
										+ "You are already enabled for HCLives!");
								return true;
							}

							this.getPlayersConfig().set(
									"players." + player.getUniqueId().toString()
											+ ".disabled", "false");
							this.saveDefaultConfig();
							this.savePlayersConfig();
							this.reloadPlayersConfig();
							this.savePlayersConfig();

							player.sendMessage(ChatColor.DARK_GREEN
									+ "You are now enabled for HCLives!");

							// Removing the UUID from the list is what makes the event handlers
							// apply to this player again at once.
							if (this.disabledPlayers.contains(player
									.getUniqueId().toString())) {
								this.disabledPlayers.remove(player.getUniqueId()
										.toString());
							}

						} else {
							player.sendMessage(ChatColor.DARK_RED
									+ "You don't have hclives.enable!");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You must be a player to preform this command!");
					}
				} else if (args.length == 2) {
					// Requires hclives.enable.other or hclives.*, and an online target resolved by
					// name.
					if (!sender.hasPermission(enableother) && !sender.hasPermission(star)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.enable.other!");
						return true;
					}
					String playername = args[1];
					Player player = Bukkit.getPlayer(playername);
					if (player == null) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Could not find " + playername + "!");
						return true;
					}
					String answer = this.getPlayersConfig().getString(
							"players." + player.getUniqueId().toString()
									+ ".disabled");
					if (answer == "false" || answer == "" || answer == null) {
						sender.sendMessage(ChatColor.DARK_RED + playername
								+ " is already enabled for HCLives!");
						return true;
					}

					this.getPlayersConfig().set(
							"players." + player.getUniqueId().toString()
									+ ".disabled", "false");
					// Unlike most writes here, this saves without the reload step; playersConfig
					// already holds the new value.
					this.savePlayersConfig();
					sender.sendMessage(ChatColor.GREEN + playername
							+ " is now enabled for HCLives!");
					player.sendMessage(ChatColor.GREEN
							+ "You are now enabled for HCLives!");
					if (this.disabledPlayers.contains(player.getUniqueId()
							.toString())) {
						this.disabledPlayers.remove(player.getUniqueId()
								.toString());
					}

				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "Usage: /hclives enable");
				}

			}
		}

		// Reached by subcommands that did not return earlier, and by labels other than hclives.
		return false;

	}
}
