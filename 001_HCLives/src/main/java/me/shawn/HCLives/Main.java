/*
 * Runs a lives system on a Bukkit server: each player with hclives.enabled keeps a credit count
 * and a kill count in players.yml, loses a credit on each death, earns credits after enough player
 * kills, and is kicked and kept out once credits reach zero. A death that leaves zero credits puts
 * the player in respawning, the respawn handler then calls startBan, and the join handler kicks
 * anyone still in bannedplayers. startBan runs a task every 20 ticks that counts down the player's
 * "hours:mins:secs" string in the time map and lifts the ban when it reaches zero. Subcommands of
 * /hclives edit that string, credits and kills; onDisable writes unfinished countdowns to
 * players.yml, and onEnable reads them back and restarts them.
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
	/**
	 * Numeric settings read from config.yml in onEnable. hoursbanned, minsbanned and secondsbanned
	 * set the starting countdown of a new ban and fill the %hours%, %mins% and %seconds%
	 * placeholders. killsuntilgain is how many counted kills earn a reward, and gain is how many
	 * credits that reward adds. liveslimit is the credit level at which the reward is replaced by
	 * limitedgainmsg.
	 */
	private int startingcredit, hoursbanned, minsbanned, secondsbanned,
			killsuntilgain, gain, liveslimit;
	/**
	 * Message templates from config.yml, each passed through configFilter and then colorFilter
	 * before sending. For prebanmsg, broadcastedbannedmsg, firstjoinmsg and creditlosemsg an empty
	 * string means the message is not sent. resetkills holds the raw setting that onEnable turns
	 * into rk.
	 */
	private String bannedmsg, prebanmsg, broadcastedbannedmsg, firstjoinmsg,
			normaljoinmsg, creditlosemsg, limitedgainmsg, killedmsg, gainmsg,
			resetkillsmsg, resetkills;
	/**
	 * True only when resetkills reads "true" in any letter case. When it is set, a dying player
	 * who can gain has their kill count reset to 0.
	 */
	private boolean rk;

	/**
	 * In-memory copy of players.yml, created on first use by getPlayersConfig. Entries live under
	 * players.<name>.credits, .killed and .bannedtime. A missing entry reads as 0 unless the
	 * bundled players.yml supplies a default, so an unknown player counts as having no credits and
	 * no kills.
	 */
	private FileConfiguration playersConfig = null;
	private File playersConfigFile = null;

	/**
	 * Handled with the same lazy load-and-save pattern as the players file, for
	 * permdocumentation.yml.
	 */
	private FileConfiguration permdocumentationConfig = null;
	private File permdocumentationConfigFile = null;

	/**
	 * Permission nodes checked with hasPermission throughout; the nodes passed to addPermission in
	 * onEnable are removed again in onDisable.
	 */
	private Permission enabled = new Permission("hclives.enabled");

	private Permission add = new Permission("hclives.add");
	private Permission sub = new Permission("hclives.subtract");
	private Permission unban = new Permission("hclives.unban");

	private Permission cangain = new Permission("hclives.cangain");
	private Permission settime = new Permission("hclives.settime");

	private Permission setcredits = new Permission("hclives.setcredit");
	private Permission setcreditsother = new Permission(
			"hclives.setcredit.other");

	private Permission getcredit = new Permission("hclives.getcredit");
	private Permission getcreditother = new Permission("hclives.getcredit.other");

	private Permission getkills = new Permission("hclives.getkills");
	private Permission getkillsother = new Permission("hclives.getkills.other");

	private Permission gettime = new Permission("hclives.gettime");

	/**
	 * Wildcard node that many checks accept in place of the specific one. The add, subtract,
	 * unban, settime and setcredit subcommands check only their own node.
	 */
	private Permission star = new Permission("hclives.*");

	/**
	 * Names whose ban countdown is running. Values are always null and only the key set is used:
	 * the join handler kicks these names, the subcommands check that a name is banned, and
	 * startBan refuses to start a second countdown.
	 */
	private HashMap<String, ArrayList<Block>> bannedplayers = new HashMap<String, ArrayList<Block>>();
	/**
	 * Remaining ban time per name as an "hours:mins:secs" string, e.g. "0:4:59". startBan's task
	 * lowers it once per run, the subcommands rewrite it, and getTime parses it. Parts are not
	 * kept in range, so values such as "0:30:90" or "0:-5:0" can occur.
	 */
	private HashMap<String, String> time = new HashMap<String, String>();
	/**
	 * Names whose credits just fell to zero on death; values are null. The join handler returns
	 * early for these players, and onPlayerRespawn removes the entry when it starts the ban.
	 */
	private HashMap<String, ArrayList<Block>> respawning = new HashMap<String, ArrayList<Block>>();
	/**
	 * Maps a victim's name to the player who last hurt them with a hit that was not lethal. The
	 * entry is set to null, not removed, 120 ticks after the hit, and the death handler reads a
	 * null value as no recent attacker.
	 */
	private HashMap<String, String> entitydamagers;

	/**
	 * Scheduler task id of each running ban countdown, stored so the task can cancel itself when
	 * the time runs out.
	 */
	HashMap<String, Integer> threadid = new HashMap<String, Integer>();

	/**
	 * Registers this object as a listener, adds the permission nodes, loads the settings and
	 * restarts countdowns saved by onDisable. The settings are read only here, so edits to
	 * config.yml take effect at the next enable.
	 */
	public void onEnable() {
		// REGISTER PERMISSIONS
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(this, this);
		pm.addPermission(enabled);
		pm.addPermission(add);
		pm.addPermission(sub);
		pm.addPermission(unban);
		pm.addPermission(cangain);
		pm.addPermission(settime);
		pm.addPermission(star);
		pm.addPermission(setcredits);
		pm.addPermission(setcreditsother);

		entitydamagers = new HashMap<String, String>();
		// GET CONFIG VALUES
		this.getConfig().options().copyDefaults(true);
		// Together with copyDefaults(true) above, this writes keys missing from config.yml with
		// their bundled defaults before the reads below.
		this.saveConfig();
		this.startingcredit = this.getConfig().getInt("startingcredit");
		this.hoursbanned = this.getConfig().getInt("hoursbanned");
		this.minsbanned = this.getConfig().getInt("minsbanned");
		this.secondsbanned = this.getConfig().getInt("secondsbanned");
		this.killsuntilgain = this.getConfig().getInt("killsuntilgain");
		this.gain = this.getConfig().getInt("gain");
		this.liveslimit = this.getConfig().getInt("liveslimit");
		this.limitedgainmsg = this.getConfig().getString("limitedgainmsg");
		this.killedmsg = this.getConfig().getString("killedmsg");
		this.gainmsg = this.getConfig().getString("gainmsg");
		this.bannedmsg = this.getConfig().getString("bannedmsg");
		this.prebanmsg = this.getConfig().getString("prebanmsg");
		this.broadcastedbannedmsg = this.getConfig().getString(
				"broadcastedbannedmsg");
		this.firstjoinmsg = this.getConfig().getString("firstjoinmsg");
		this.normaljoinmsg = this.getConfig().getString("normaljoinmsg");
		this.creditlosemsg = this.getConfig().getString("creditlosemsg");
		this.resetkills = this.getConfig().getString("resetkills");
		this.resetkillsmsg = this.getConfig().getString("resetkillsmsg");
		// Any value other than "true", in any letter case, leaves kill resetting off.
		if (resetkills.equalsIgnoreCase("true")) {
			rk = true;
		} else if (resetkills.equalsIgnoreCase("false")) {
			rk = false;
		} else {
			rk = false;
		}

		// Resume bans that were stored when the plugin was disabled
		for (OfflinePlayer p : this.getServer().getOfflinePlayers()) {
			if (getPlayersConfig().contains(
					"players." + p.getName() + ".bannedtime")) {
				int[] bannedtime = getTime(getPlayersConfig().getString(
						"players." + p.getName() + ".bannedtime"));
				int hrs = bannedtime[0];
				int minutes = bannedtime[1];
				int secs = bannedtime[2];
				time.put(p.getName(), hrs + ":" + minutes + ":" + secs);
				// The String overload keeps the time just put in the map; the Player overload
				// would replace it with the full configured ban length.
				startBan(p.getName());
				// Clearing the key means a later enable does not resume this ban again unless
				// onDisable stores it anew. savePlayersConfig below writes the removal to disk.
				getPlayersConfig().set("players." + p.getName() + ".bannedtime", null);
			}// if
		}// for
		// Calls the overriding saveDefaultConfig further down, which copies the bundled
		// players.yml and permdocumentation.yml into the data folder only when they are absent.
		saveDefaultConfig();
		savePlayersConfig();
		savePermsConfig();
	}

	/**
	 * Stores each running countdown under players.<name>.bannedtime, the key onEnable looks for,
	 * and then unregisters the permission nodes. The time string is parsed and rebuilt, so it is
	 * stored in plain "h:m:s" form.
	 */
	public void onDisable() {
		for (String playerName : bannedplayers.keySet()) {
			int[] bannedtime;
			int hours, mins, secs;
			bannedtime = getTime(time.get(playerName));
			hours = bannedtime[0];
			mins = bannedtime[1];
			secs = bannedtime[2];
			getPlayersConfig().set("players." + playerName + ".bannedtime",
					hours + ":" + mins + ":" + secs);
			// The save, reload, save order recurs wherever players.yml changes.
			// reloadPlayersConfig discards the in-memory object and reads the file again, so the
			// first save is what keeps the new entry, and the second save writes the freshly
			// loaded copy back.
			saveDefaultConfig();
			savePlayersConfig();
			reloadPlayersConfig();
			savePlayersConfig();

		}// for
		// removes permissions
		PluginManager pm = this.getServer().getPluginManager();
		pm.removePermission(enabled);
		pm.removePermission(add);
		pm.removePermission(sub);
		pm.removePermission(unban);
		pm.removePermission(cangain);
		pm.removePermission(settime);
		pm.removePermission(star);
		pm.removePermission(setcredits);
		pm.removePermission(setcreditsother);
	}

	/**
	 * Starts the ban when an enabled player respawns with zero credits. A missing credits entry
	 * also reads as 0, so an enabled player without an entry is banned here as well.
	 */
	@EventHandler
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		Player player = event.getPlayer();
		//Player enables plugin
		if (player.hasPermission(enabled) || player.hasPermission(star)) {
			if (getPlayersConfig().getInt("players." + player.getName() + ".credits") == 0) {
				respawning.remove(player.getName());
				// startBan has to run before the message is built. It fills the time map entry
				// that a %time% placeholder in bannedmsg reads, and it puts the name in
				// bannedplayers so the join handler refuses a reconnect.
				startBan(player);
				player.kickPlayer(this.colorFilter(this.configFilter(
						this.bannedmsg, player)));
				// An empty broadcastedbannedmsg turns the server-wide announcement off.
				if (!"".equals(this.broadcastedbannedmsg)) {
					Bukkit.broadcastMessage(this.colorFilter(this.configFilter(
							this.broadcastedbannedmsg, player)));
				}// if
			}// if
		}// if
	}// onPlayerRespawn

	/**
	 * Handles the death of an enabled player in three steps. It credits a recent attacker who did
	 * not land the killing blow, takes one credit from the dead player, and resets the dead
	 * player's kill count if that is configured.
	 */
	@EventHandler
	public void onPlayerDeathEvent(PlayerDeathEvent event) {
		final Player player = event.getEntity();
		if (player.hasPermission(enabled) || player.hasPermission(star)) {
			// The recorded attacker is looked up by name; an attacker who has since left gives
			// null, and no kill is counted here.
			Player killer = entitydamagers.get(player.getName()) == null ? null : this.getServer().getPlayer(
					entitydamagers.get(player.getName()));
			// A kill is credited here only when the final damage did not come from the recorded
			// attacker, for example when a hit player then dies in lava shortly afterwards.
			// onEntityDamageEntity already counted a killing blow landed directly by a player, so
			// this check keeps the same player from being credited twice for one death.
			if ((killer != null)
					&& (!(player.getLastDamageCause() instanceof EntityDamageByEntityEvent)
							|| killer != ((EntityDamageByEntityEvent) player.getLastDamageCause()).getDamager())) {
				Player damager = this.getServer().getPlayer(
						entitydamagers.get(player.getName()));
				int killed, credit;
				killed = getPlayersConfig().getInt(
						"players." + damager.getName() + ".killed");
				credit = getPlayersConfig().getInt(
						"players." + damager.getName() + ".credits");
				// Reward rule, repeated in onEntityDamageEntity. With killsuntilgain 3 and a
				// stored killed of 2, this kill makes 3 and earns the reward: killed resets to 0
				// and credits rise by gain. If credits already stand at or above liveslimit, they
				// are set to liveslimit instead and limitedgainmsg is sent.
				if ((killed + 1) >= killsuntilgain) {// This is if they got an
														// extra credit
					if (credit >= liveslimit) {// This is if they hit the max
												// gainable credits
						getPlayersConfig().set(
								"players." + damager.getName() + ".credits",
								liveslimit);
						getPlayersConfig().set(
								"players." + damager.getName() + ".killed", 0);
						// SAVE CONFIG
						saveDefaultConfig();
						savePlayersConfig();
						reloadPlayersConfig();
						savePlayersConfig();
						damager.sendMessage(this.colorFilter(configFilter(
								limitedgainmsg, damager)));
					}// if
					else {
						Bukkit.broadcastMessage("Adding a gain to player.");
						getPlayersConfig().set(
								"players." + damager.getName() + ".killed", 0);
						getPlayersConfig().set(
								"players." + damager.getName() + ".credits",
								credit + gain);
						damager.sendMessage(this.colorFilter(configFilter(
								gainmsg, damager)));
						// SAVE CONFIG
						saveDefaultConfig();
						savePlayersConfig();
						reloadPlayersConfig();
						savePlayersConfig();
					}// else

				}// if
				else {// This is if they got a kill
					// Below the threshold the kill is only counted: with killsuntilgain 3, killed
					// 1 becomes 2.
					getPlayersConfig().set(
							"players." + damager.getName() + ".killed",
							(killed + 1));
					damager.sendMessage(this.colorFilter(configFilter(killedmsg,
							damager)));
					damager.sendMessage(ChatColor.GREEN + "Test");
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
				}// else
			}// if
				// This takes one credit from the dead player
			if (getPlayersConfig().getInt(
					"players." + player.getName() + ".credits") != 0) {
				// A dead player with a nonzero credit count loses one credit. Reaching zero does
				// not ban yet: the name goes into respawning, and onPlayerRespawn starts the ban
				// once the player respawns. With 3 credits the player drops to 2 and sees
				// creditlosemsg; with 1 credit the player drops to 0.
				int credit = getPlayersConfig().getInt(
						"players." + player.getName() + ".credits");
				if ((credit - 1) == 0) {
					getPlayersConfig().set(
							"players." + player.getName() + ".credits", 0);
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
					// Makes the join handler skip this player until onPlayerRespawn has started
					// the ban.
					respawning.put(player.getName(), null);
					if (!"".equals(prebanmsg)) {
						// prebanmsg is sent two ticks after the death rather than during the
						// event.
						Bukkit.getScheduler().scheduleSyncDelayedTask(this,new Runnable() {

							@Override
							public void run() {
								player.sendMessage(colorFilter(configFilter(
										prebanmsg, player)));
							}
						}, 2);
					}// if
				}// if
				else {
					int currentcredit = getPlayersConfig().getInt(
							"players." + player.getName() + ".credits");
					getPlayersConfig().set(
							"players." + player.getName() + ".credits",
							currentcredit - 1);
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
					if (!"".equals(creditlosemsg)) {
						player.sendMessage(this.colorFilter(configFilter(
								creditlosemsg, player)));
					}// if
				}// else
			}// if
			else {
				// Zero or missing credits at death are only logged; no credit is taken.
				this.getServer().getLogger()
						.log(Level.SEVERE,"Player not registered in players.yml!");
			}// else
			//If the player is set to reset their kills on death
			if (player.hasPermission(cangain) || player.hasPermission(star)) {
				// Only players who can gain have their kills reset. The new value is set in memory
				// without a save here, so it reaches players.yml with the next savePlayersConfig
				// call.
				if(rk == true){
					getPlayersConfig().set(
							"players."+player.getName()+".killed", 0);
					player.sendMessage(this.colorFilter(this.configFilter(resetkillsmsg, player)));
				}//if
			}//if
		}// if
	}// onPlayerDeathEvent

	/**
	 * Sets up or greets an enabled player on join, and kicks a player whose ban is still counting
	 * down.
	 */
	@EventHandler
	public void onPlayerJoinEvent(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		// If Player is still respawning
		if (respawning.containsKey(player.getName())) {
			// A player in respawning is left alone here, because onPlayerRespawn starts their ban.
			return;
		}// if
		if (player.hasPermission(enabled) || player.hasPermission(star)) {
			// The banned player is kicked at once, and the scheduled task kicks them again three
			// ticks later.
			if (bannedplayers.containsKey(player.getName())) {
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
										
										@Override
										public void run() {
											player.kickPlayer(colorFilter(configFilter(bannedmsg, player)));
										}
									}, 3);
				player.kickPlayer(this.colorFilter(this.configFilter(
						this.bannedmsg, player)));
				return;
			}// if
			final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player
					.getName());
			// A player with zero credits, including one with no entry, gets startingcredit. This
			// also covers a player whose ban has run out, because their credits stayed at 0, so
			// they come back with the full amount. hasPlayedBefore only picks the message:
			// firstjoinmsg (skipped when empty) on a first visit, normaljoinmsg otherwise.
			if ((getPlayersConfig().getInt(
					"players." + player.getName() + ".credits") == 0)) {
				if (!offlinePlayer.hasPlayedBefore()) {// If player not in
														// config and hasn't
														// played before
					getPlayersConfig().set(
							"players." + player.getName() + ".credits",
							this.startingcredit);
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					if (!"".equals(firstjoinmsg)) {
						player.sendMessage(this.colorFilter(configFilter(
								firstjoinmsg, player)));
					}// if
				}// if
				else {// If player is not in config, but
						// has played before
					getPlayersConfig().set(
							"players." + player.getName() + ".credits",
							this.startingcredit);
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					player.sendMessage(this.colorFilter(this.configFilter(
							this.normaljoinmsg, player)));
				}// else
			}// if
			else {// if player is in config
				// A player who already has credits only gets the greeting.
				player.sendMessage(this.colorFilter(this.configFilter(
						this.normaljoinmsg, player)));
			}// else
		}// if
	}// onPlayerJoinEvent

	/**
	 * Splits player-on-player hits into two cases. A hit whose damage reaches the victim's health
	 * is counted at once as a kill for the attacker. Any other hit is remembered so that
	 * onPlayerDeathEvent can credit the attacker for a death that follows shortly after.
	 */
	@EventHandler
	public void onEntityDamageEntity(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player damaged = (Player) event.getEntity();
			if (event.getDamager() instanceof Player) {
				Player damager = (Player) event.getDamager();
				// Both values are cut to whole numbers before they are compared. Health 6.0
				// against damage 7.0 counts as lethal; health 6.0 against damage 5.0 does not.
				int remaininghealth = ((int) damaged.getHealth()), damage = (int) event
						.getDamage();
				if (damage >= remaininghealth) {
					// Counting needs enabled plus cangain, or the wildcard. A lethal hit by any
					// other player is not recorded at all, not even in entitydamagers.
					if ((damager.hasPermission(enabled) && damager.hasPermission(cangain))
							|| damager.hasPermission(star)) {

						// A missing entry also reads as 0, so writing 0 makes the killed key
						// explicit in players.yml without changing the count.
						if (getPlayersConfig().getInt(
								"players." + damager.getName() + ".killed") == 0) {
							getPlayersConfig().set(
									"players." + damager.getName() + ".killed",
									0);
							saveDefaultConfig();
							savePlayersConfig();
							reloadPlayersConfig();
							savePlayersConfig();
						}// if
						int killed, credit;
						killed = getPlayersConfig().getInt(
								"players." + damager.getName() + ".killed");
						credit = getPlayersConfig().getInt(
								"players." + damager.getName() + ".credits");
						// Same reward rule as in onPlayerDeathEvent, applied to the attacker when
						// the hit is lethal.
						if ((killed + 1) >= killsuntilgain) {// This is if they
																// got an extra
																// credit
							if (credit >= liveslimit) {// This is if they hit
														// the max gainable
														// credits
								getPlayersConfig().set(
										"players." + damager.getName()
												+ ".credits", liveslimit);
								getPlayersConfig().set(
										"players." + damager.getName()
												+ ".killed", 0);
								saveDefaultConfig();
								savePlayersConfig();
								reloadPlayersConfig();
								savePlayersConfig();
								damager.sendMessage(this.colorFilter(this
										.configFilter(this.limitedgainmsg,
												damager)));
							}// if
							else {
								getPlayersConfig().set(
										"players." + damager.getName()
												+ ".killed", 0);
								getPlayersConfig().set(
										"players." + damager.getName()
												+ ".credits", credit + gain);
								damager.sendMessage(this.colorFilter(this
										.configFilter(this.gainmsg, damager)));
								// SAVE CONFIG
								saveDefaultConfig();
								savePlayersConfig();
								reloadPlayersConfig();
								savePlayersConfig();
							}// else

						}// if
						else {// This is if they got a kill
							getPlayersConfig().set(
									"players." + damager.getName() + ".killed",
									(killed + 1));
							damager.sendMessage(this.colorFilter(this
									.configFilter(this.killedmsg, damager)));
							damager.sendMessage(ChatColor.GREEN + "Test");
							// SAVE CONFIG
							saveDefaultConfig();
							savePlayersConfig();
							reloadPlayersConfig();
							savePlayersConfig();
						}// else
					}// if
				}// if
				else {
					// Records the attacker for this victim. The scheduled task clears the record
					// 120 ticks later by putting null, which the death handler treats as no
					// attacker.
					entitydamagers.put(damaged.getName(), damager.getName());
					this.getServer().getScheduler()
							.scheduleSyncDelayedTask(this, new Runnable() {
								public void run() {
									entitydamagers.put(damaged.getName(), null);
								}
							}, 120);

				}// else
			}// if
		}// if
	}// onEntityDamageEntity

	/**
	 * Turns "&" colour codes into chat colours: digits 0 to 9, letters a to f in either case, and
	 * the formats k, l, m, n and o in either case. Any other pair after "&" is left as typed. The
	 * codes do not overlap and a replacement adds no "&", so the order of the replacements does
	 * not change the result.
	 */
	public String colorFilter(String msg) {
		if (msg.contains("&0")) {
			msg = msg.replace("&0", ChatColor.BLACK + "");
		}// if
		if (msg.contains("&1")) {
			msg = msg.replace("&1", ChatColor.DARK_BLUE + "");
		}// if
		if (msg.contains("&2")) {
			msg = msg.replace("&2", ChatColor.DARK_GREEN + "");
		}// if
		if (msg.contains("&3")) {
			msg = msg.replace("&3", ChatColor.DARK_AQUA + "");
		}// if
		if (msg.contains("&4")) {
			msg = msg.replace("&4", ChatColor.DARK_RED + "");
		}// if
		if (msg.contains("&5")) {
			msg = msg.replace("&5", ChatColor.DARK_PURPLE + "");
		}// if
		if (msg.contains("&6")) {
			msg = msg.replace("&6", ChatColor.GOLD + "");
		}// if
		if (msg.contains("&7")) {
			msg = msg.replace("&7", ChatColor.GRAY + "");
		}// if
		if (msg.contains("&8")) {
			msg = msg.replace("&8", ChatColor.DARK_GRAY + "");
		}// if
		if (msg.contains("&9")) {
			msg = msg.replace("&9", ChatColor.BLUE + "");
		}// if
		if (msg.contains("&A")) {
			msg = msg.replace("&A", ChatColor.GREEN + "");
		}// if
		if (msg.contains("&a")) {
			msg = msg.replace("&a", ChatColor.GREEN + "");
		}// if
		if (msg.contains("&B")) {
			msg = msg.replace("&B", ChatColor.AQUA + "");
		}// if
		if (msg.contains("&b")) {
			msg = msg.replace("&b", ChatColor.AQUA + "");
		}// if
		if (msg.contains("&C")) {
			msg = msg.replace("&C", ChatColor.RED + "");
		}// if
		if (msg.contains("&c")) {
			msg = msg.replace("&c", ChatColor.RED + "");
		}// if
		if (msg.contains("&D")) {
			msg = msg.replace("&D", ChatColor.LIGHT_PURPLE + "");
		}// if
		if (msg.contains("&d")) {
			msg = msg.replace("&d", ChatColor.LIGHT_PURPLE + "");
		}// if
		if (msg.contains("&E")) {
			msg = msg.replace("&E", ChatColor.YELLOW + "");
		}// if
		if (msg.contains("&e")) {
			msg = msg.replace("&e", ChatColor.YELLOW + "");
		}// if
		if (msg.contains("&F")) {
			msg = msg.replace("&F", ChatColor.WHITE + "");
		}// if
		if (msg.contains("&f")) {
			msg = msg.replace("&f", ChatColor.WHITE + "");
		}// if
		if (msg.contains("&M")) {
			msg = msg.replace("&M", ChatColor.STRIKETHROUGH + "");
		}// if
		if (msg.contains("&m")) {
			msg = msg.replace("&m", ChatColor.STRIKETHROUGH + "");
		}// if
		if (msg.contains("&N")) {
			msg = msg.replace("&N", ChatColor.UNDERLINE + "");
		}// if
		if (msg.contains("&n")) {
			msg = msg.replace("&n", ChatColor.UNDERLINE + "");
		}// if
		if (msg.contains("&L")) {
			msg = msg.replace("&L", ChatColor.BOLD + "");
		}// if
		if (msg.contains("&l")) {
			msg = msg.replace("&l", ChatColor.BOLD + "");
		}// if
		if (msg.contains("&K")) {
			msg = msg.replace("&K", ChatColor.MAGIC + "");
		}// if
		if (msg.contains("&k")) {
			msg = msg.replace("&k", ChatColor.MAGIC + "");
		}// if
		if (msg.contains("&O")) {
			msg = msg.replace("&O", ChatColor.ITALIC + "");
		}// if
		if (msg.contains("&o")) {
			msg = msg.replace("&o", ChatColor.ITALIC + "");
		}// if
		return msg;
	}// colorFilter

	/**
	 * Fills the placeholders in a message for one player. %credit% and %untilgain% read
	 * players.yml at call time, and %player% uses the display name. %hours%, %mins% and %seconds%
	 * give the configured ban length, not the time left.
	 */
	public String configFilter(String msg, Player player) {
		if (msg.contains("%credit%")) {
			msg = msg.replace(
					"%credit%",
					""
							+ this.getPlayersConfig().getInt(
									"players." + player.getName() + ".credits"));
		}// if
		if (msg.contains("%hours%")) {
			msg = msg.replace("%hours%", hoursbanned + "");
		}// if
		if (msg.contains("%mins%")) {
			msg = msg.replace("%mins%", minsbanned + "");
		}// if
		if (msg.contains("%seconds%")) {
			msg = msg.replace("%seconds%", secondsbanned + "");
		}// if
		if (msg.contains("%player%")) {
			msg = msg.replace("%player%", player.getDisplayName());
		}// if
		// Kills still needed for the next reward: with killsuntilgain 5 and killed 3 this gives 2.
		if (msg.contains("%untilgain%")) {
			msg = msg
					.replace(
							"%untilgain%",
							""
									+ (this.killsuntilgain - this
											.getPlayersConfig().getInt(
													"players."
															+ player.getName()
															+ ".killed")));
		}// if
		// Time left from the time map; "1:2:3" gives "1 hours, 2 minutes, and 3 seconds". It needs
		// a time entry for the player, which startBan creates, so %time% works only in messages
		// built after a ban has started.
		if (msg.contains("%time%")) {
			int[] ints = this.getTime(time.get(player.getName()));
			int seconds = ints[2];
			int mins = ints[1];
			int hours = ints[0];
			msg = msg.replace("%time%", hours + " hours, " + mins
					+ " minutes, and " + seconds + " seconds");
		}// if
		return msg;
	}// configFilter

	/**
	 * Parses an "hours:mins:secs" string into {hours, mins, secs}; "2:0:15" gives {2, 0, 15}. A
	 * part that is missing or not an integer, as in "2:0", returns null after printing the stack
	 * trace. Negative parts pass through unchanged, and parts after the third are ignored. The
	 * split runs outside the try blocks, so s must not be null.
	 */
	public int[] getTime(String s) {
		int[] ints;
		String[] helper = s.split(":");
		int hours = 0, mins = 0, seconds = 0;
		try {
			hours = Integer.parseInt(helper[0]);
		}// try
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}// catch
		try {
			mins = Integer.parseInt(helper[1]);
		}// try
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}// catch
		try {
			seconds = Integer.parseInt(helper[2]);
		}// try
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}// catch
		ints = new int[3];
		ints[0] = hours;
		ints[1] = mins;
		ints[2] = seconds;
		return ints;
	}// getTime

	/**
	 * Lists the subcommands the sender may use. After the two basic lines, each line appears only
	 * if the sender has its node or the wildcard.
	 */
	public void sendHelpMessage(CommandSender sender) {
		sender.sendMessage(ChatColor.DARK_AQUA + "[" + ChatColor.DARK_RED
				+ "HC" + ChatColor.RED + "Lives" + ChatColor.DARK_AQUA + "]");
		sender.sendMessage(ChatColor.GREEN + "/hclives" + ChatColor.WHITE
				+ " | " + ChatColor.DARK_BLUE + "Shows this page!");
		sender.sendMessage(ChatColor.GREEN + "/hclives help" + ChatColor.WHITE
				+ " | " + ChatColor.DARK_BLUE + "Shows this page!");
		if (sender.hasPermission(add) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives add <sec|min|hour> <time> <player>"
					           + ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					           + "Adds a certain amount of time to a players ban!");
		}// if
		if (sender.hasPermission(sub) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN
					               + "/hclives subtract <sec|min|hour> <time> <player>"
					               + ChatColor.WHITE
					               + " | "
					               + ChatColor.DARK_BLUE
					               + "Subtracts a certain amount of time from a players ban!");
		}// if
		if (sender.hasPermission(unban) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives unban <player>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Unbans a banned player!");
		}// if
		if (sender.hasPermission(getcredit) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives getcredit"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Displays the players credit!");
		}// if
		if (sender.hasPermission(getkills) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives getkills"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Displays the players kills.");
		}// if
		if (sender.hasPermission(settime) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclives settime <player> <secs> <mins> <hours>"
					           + ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					           + "Sets the ban time for a certain player");
		}// if
		if (sender.hasPermission(setcredits) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclivse setcredit <num>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Sets the Credit for");
		}// if
		if (sender.hasPermission(gettime) || sender.hasPermission(star)) {
			sender.sendMessage(ChatColor.GREEN + "/hclivse gettime <player>"
					+ ChatColor.WHITE + " | " + ChatColor.DARK_BLUE
					+ "Gets the time of a banned player!");
		}// if
	}// sendHelpMessage

	/**
	 * Points at permdocumentation.yml in the data folder and loads it. If the jar contains a
	 * bundled copy, that copy is attached as defaults, so missing keys fall back to it.
	 */
	public void reloadPermsConfig() {
		if (permdocumentationConfigFile == null) {
			permdocumentationConfigFile = new File(getDataFolder(),
					"permdocumentation.yml");
		}// if
		permdocumentationConfig = YamlConfiguration
				.loadConfiguration(permdocumentationConfigFile);

		InputStream defConfigStream = this.getResource("permdocumentation.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			permdocumentationConfig.setDefaults(defConfig);
		}// if
	}// reloadPermsConfig

	/**
	 * Loads the file on first access.
	 */
	public FileConfiguration getPermDocumentationConfig() {
		if (permdocumentationConfig == null) {
			reloadPermsConfig();
		}// if
		return permdocumentationConfig;
	}// getPermDocumentationConfig

	/**
	 * Does nothing until the file has been loaded; a failed write is logged, not thrown.
	 */
	public void savePermsConfig() {
		if ((permdocumentationConfig == null)
				|| (permdocumentationConfigFile == null)) {
			return;
		}// if
		try {
			getPermDocumentationConfig().save(permdocumentationConfigFile);
		}// try
		catch (IOException ex) {
			this.getLogger().log(Level.SEVERE,
					"Could not save config to " + permdocumentationConfigFile,
					ex);
		}// catch
	}// savePermsConfig

	/**
	 * Replaces the in-memory players config with a fresh read of players.yml. The bundled
	 * players.yml, if present, becomes the defaults.
	 */
	public void reloadPlayersConfig() {
		if (playersConfigFile == null) {
			playersConfigFile = new File(getDataFolder(), "players.yml");
		}// if
		playersConfig = YamlConfiguration
				.loadConfiguration(playersConfigFile);

		// Look for defaults in the jar
		InputStream defConfigStream = this.getResource("players.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			playersConfig.setDefaults(defConfig);
		}// if
	}// reloadPlayersConfig

	/**
	 * All reads and writes of credits, kills and stored ban times go through here; the first call
	 * loads the file.
	 */
	public FileConfiguration getPlayersConfig() {
		if (playersConfig == null) {
			reloadPlayersConfig();
		}// if
		return playersConfig;
	}// getPlayersConfig

	/**
	 * Overrides the plugin's default-config saver. Instead of config.yml, it copies the bundled
	 * players.yml and permdocumentation.yml into the data folder when they are missing and leaves
	 * existing files untouched. It also sets both file handles, which the save methods check.
	 */
	public void saveDefaultConfig() {
		if (playersConfigFile == null) {
			playersConfigFile = new File(getDataFolder(), "players.yml");
		}// if
		if (!playersConfigFile.exists()) {
			this.saveResource("players.yml", false);
		}// if
		if (permdocumentationConfigFile == null) {
			permdocumentationConfigFile = new File(getDataFolder(),
					"permdocumentation.yml");
		}// if
		if (!permdocumentationConfigFile.exists()) {
			this.saveResource("permdocumentation.yml", false);
		}// if

	}// saveDefaultConfig

	/**
	 * Does nothing if players.yml was never loaded; a write failure is logged and the in-memory
	 * data is kept.
	 */
	public void savePlayersConfig() {
		if ((playersConfig == null) || (playersConfigFile == null)) {
			return;
		}// if
		try {
			getPlayersConfig().save(playersConfigFile);
		}// try
		catch (IOException ex) {
			this.getLogger().log(Level.SEVERE,
					"Could not save config to " + playersConfigFile, ex);
		}// catch
	}// savePlayersConfig

	/**
	 * Bans a player for the configured length. A name that is already banned is left as it is, so
	 * a countdown is never restarted or doubled. The task first runs with no delay and then every
	 * 4 * 5 = 20 ticks, about once a second at the normal tick rate.
	 */
	public void startBan(final Player player) {
		if (bannedplayers.containsKey(player.getName())) {
			return;
		}// if
		bannedplayers.put(player.getName(), null);
		final Main plugin = this;
		// A fresh ban always starts from the configured length; settings of 0, 30 and 0 give
		// "0:30:0".
		time.put(player.getName(), hoursbanned + ":" + minsbanned + ":"
				+ secondsbanned);
		threadid.put(player.getName(), this.getServer().getScheduler()
				.scheduleSyncRepeatingTask(this, new Runnable() {
					public void run() {
						int[] ints = plugin.getTime(time.get(player.getName()));
						// The parts are summed as seconds, so uneven strings from the subcommands
						// still work. "0:-5:30" sums to -270 and ends the ban on this run;
						// "0:0:90" sums to 90 and keeps counting.
						if ((ints[0] * 3600 + ints[1] * 60 + ints[2]) <= 0) {
							bannedplayers.remove(player.getName());
							// The task cancels itself through the id stored in threadid and leaves
							// the name's time entry in place.
							Bukkit.getScheduler().cancelTask(plugin.threadid.get(player.getName()));
							Bukkit.broadcastMessage(player.getName()
									+ " was unbanned!");
						}// if
						else {
							// The string is parsed again and lowered by one second, borrowing
							// where needed: "0:4:0" becomes "0:3:59" and "1:0:0" becomes
							// "0:59:59". Each branch lowers the total by exactly one second, even
							// on uneven strings, so a ban totalling N seconds ends on run N + 1.
							String[] helper = time.get(player.getName()).split(
									":");
							int hours = 0, mins = 0, secs = 0;
							try {
								secs = Integer.parseInt(helper[2]);
							}// try
							catch (Exception e) {
								e.printStackTrace();
								return;
							}// catch
							try {
								mins = Integer.parseInt(helper[1]);
							}// try
							catch (Exception e) {
								e.printStackTrace();
								return;
							}// catch
							try {
								hours = Integer.parseInt(helper[0]);
							}// try
							catch (Exception e) {
								e.printStackTrace();
								return;
							}// catch
							if (secs != 0) {
								secs -= 1;
								time.put(player.getName(), hours + ":" + mins
										+ ":" + secs);
							}// if
							else if (mins == 0) {
								hours -= 1;
								mins = 59;
								secs = 59;
								time.put(player.getName(), hours + ":" + mins
										+ ":" + secs);
							}// else if
							else {
								mins -= 1;
								secs = 59;
								time.put(player.getName(), hours + ":" + mins
										+ ":" + secs);
							}// else
						}// else
					}// run
				}, 0, 4 * 5));
	}// startBan

	/**
	 * Same countdown as the Player overload, but keyed by name and without setting the time. The
	 * caller must put the name's entry in the time map first, as onEnable does.
	 */
	public void startBan(final String player) {
		if (bannedplayers.containsKey(player)) {
			return;
		}// if
		bannedplayers.put(player, null);
		final Main plugin = this;
		threadid.put(player, this.getServer().getScheduler()
				.scheduleSyncRepeatingTask(this, new Runnable() {
					public void run() {
						int[] ints = plugin.getTime(time.get(player));
						if ((ints[0] * 3600 + ints[1] * 60 + ints[2]) <= 0) {
							bannedplayers.remove(player);
							Bukkit.getScheduler().cancelTask(plugin.threadid.get(player));
							Bukkit.broadcastMessage(player
									+ " was unbanned!");
						}// if
						else {
							String[] helper = time.get(player).split(
									":");
							int hours = 0, mins = 0, secs = 0;
							try {
								secs = Integer.parseInt(helper[2]);
							}// try
							catch (Exception e) {
								e.printStackTrace();
								return;
							}// catch
							try {
								mins = Integer.parseInt(helper[1]);
							}// try
							catch (Exception e) {
								e.printStackTrace();
								return;
							}// catch
							try {
								hours = Integer.parseInt(helper[0]);
							}// try
							catch (Exception e) {
								e.printStackTrace();
								return;
							}// catch
							if (secs != 0) {
								secs -= 1;
								time.put(player, hours + ":" + mins
										+ ":" + secs);
							}// if
							else if (mins == 0) {
								hours -= 1;
								mins = 59;
								secs = 59;
								time.put(player, hours + ":" + mins
										+ ":" + secs);
							}// else if
							else {
								mins -= 1;
								secs = 59;
								time.put(player, hours + ":" + mins
										+ ":" + secs);
							}// else
						}// else
					}// run
				}, 0, 4 * 5));
	}// startBan

	/**
	 * Handles /hclives and its subcommands, chosen by args[0]; with no arguments the help page is
	 * shown. Ban times are changed only in the time map. The players.yml saves in these branches
	 * do not store them, and remaining time reaches the file only in onDisable.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		if (commandLabel.equalsIgnoreCase("hclives")) {
			if (args.length == 0) {
				if (sender.hasPermission(enabled) || sender.hasPermission(star)) {
					this.sendHelpMessage(sender);
				}// if
				else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.enabled");
				}// else
			}// if
			else if (args[0].equalsIgnoreCase("add")) {
				// add takes a unit, an amount and a name. Only the part for the chosen unit
				// changes and nothing carries over, so "0:30:0" plus 90 seconds becomes "0:30:90",
				// which the countdown still counts as 1890 seconds. An unknown unit does nothing
				// and sends no reply.
				if (args.length != 4) {
					sender.sendMessage(ChatColor.DARK_RED
							+ "Usage: /hclives add <sec|min|hour> <time> <player>");
					return false;
				}// if
				if (args[1].equalsIgnoreCase("sec")
						|| args[1].equalsIgnoreCase("seconds")
						|| args[1].equalsIgnoreCase("second")) {
					int addedtime = 0;
					try {
						addedtime = Integer.parseInt(args[2]);
					}// try
					catch (Exception e) {
						sender.sendMessage(ChatColor.DARK_RED + args[2]
								+ " is not a valid number!");
						return false;
					}// catch
					String playername = args[3];
					// The seconds form also rejects a name that is currently online.
					if ((!bannedplayers.containsKey(playername)) || (Bukkit.getServer().getPlayer(playername) != null)) {
						sender.sendMessage(ChatColor.DARK_RED + "Player: "
								+ args[3] + " is not banned!");
						return false;
					}// if
					if (!sender.hasPermission(add)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.add!");
						return false;
					}// if
					int hours, mins, secs;
					int[] playertime = getTime(time.get(playername));
					hours = playertime[0];
					mins = playertime[1];
					secs = playertime[2];
					secs += addedtime;
					time.put(playername,
							hours + ":" + mins + ":" + secs);
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
					sender.sendMessage(ChatColor.GREEN + "Player: " + playername
							+ "'s ban time is now: " + hours + " hours, "
							+ mins + " mins, and " + secs + " seconds.");
				}// if
				else if (args[1].equalsIgnoreCase("min")
						|| args[1].equalsIgnoreCase("minutes")
						|| args[1].equalsIgnoreCase("minute")) {
					int addedtime = 0;
					try {
						addedtime = Integer.parseInt(args[2]);
					}// try
					catch (Exception e) {
						sender.sendMessage(ChatColor.DARK_RED + args[2]
								+ " is not a valid number!");
						return false;
					}// catch
					String playername = args[3];
					if ((!bannedplayers.containsKey(playername))) {
						sender.sendMessage(ChatColor.DARK_RED + "Player: "
								+ args[3] + " is not banned!");
						return false;
					}// if
					if (!sender.hasPermission(add)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.add!");
						return false;
					}// if
					int hours, mins, secs;
					int[] playertime = getTime(time.get(playername));
					hours = playertime[0];
					mins = playertime[1];
					secs = playertime[2];
					mins += addedtime;
					time.put(playername,
							hours + ":" + mins + ":" + secs);
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
					sender.sendMessage(ChatColor.GREEN + "Player: " + playername
							+ "'s ban time is now: " + hours + " hours, "
							+ mins + " mins, and " + secs + " seconds.");
				}// else if
				else if (args[1].equalsIgnoreCase("hour")
						|| args[1].equalsIgnoreCase("hours")) {
					int addedtime = 0;
					try {
						addedtime = Integer.parseInt(args[2]);
					}// try
					catch (Exception e) {
						sender.sendMessage(ChatColor.DARK_RED + args[2]
								+ " is not a valid number!");
						return false;
					}// catch
					String playername = args[3];
					if ((!bannedplayers.containsKey(playername))) {
						sender.sendMessage(ChatColor.DARK_RED + "Player: "
								+ args[3] + " is not banned!");
						return false;
					}// if
					if (!sender.hasPermission(add)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.add!");
						return false;
					}// if
					int hours, mins, secs;
					int[] playertime = getTime(time.get(playername));
					hours = playertime[0];
					mins = playertime[1];
					secs = playertime[2];
					hours += addedtime;
					time.put(playername,
							hours + ":" + mins + ":" + secs);
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
					sender.sendMessage(ChatColor.GREEN + "Player: " + playername
							+ "'s ban time is now: " + hours + " hours, "
							+ mins + " mins, and " + secs + " seconds.");
				}// else if
			}// else if
			else if (args[0].equalsIgnoreCase("sub")
					|| args[0].equalsIgnoreCase("subtract")) {
				// subtract mirrors add, and a part may go negative. "0:10:0" minus 15 minutes
				// becomes "0:-5:0", a total of -300 seconds, and the countdown ends the ban on its
				// next run.
				if (args.length != 4) {
					sender.sendMessage(ChatColor.DARK_RED
							+ "Usage: /hclives subtract <sec|min|hour> <time> <player>");
					return false;
				}// if
				if (args[1].equalsIgnoreCase("sec")
						|| args[1].equalsIgnoreCase("seconds")
						|| args[1].equalsIgnoreCase("second")) {
					int subtractedtime = 0;
					try {
						subtractedtime = Integer.parseInt(args[2]);
					}// try
					catch (Exception e) {
						sender.sendMessage(ChatColor.DARK_RED + args[2]
								+ " is not a valid number!");
						return false;
					}// catch
					String playername = args[3];
					if ((!bannedplayers.containsKey(playername)) || (Bukkit.getServer().getPlayer(playername) != null)) {
						sender.sendMessage(ChatColor.DARK_RED + "Player: "
								+ args[3] + " is not banned!");
						return false;
					}// if
					if (!sender.hasPermission(sub)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.add!");
						return false;
					}// if
					int hours, mins, secs;
					int[] playertime = getTime(time.get(playername));
					hours = playertime[0];
					mins = playertime[1];
					secs = playertime[2];
					secs -= subtractedtime;
					time.put(playername,
							hours + ":" + mins + ":" + secs);
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
					sender.sendMessage(ChatColor.GREEN + "Player: " + playername
							+ "'s ban time is now: " + hours + " hours, "
							+ mins + " mins, and " + secs + " seconds.");
				}// if
				else if (args[1].equalsIgnoreCase("min")
						|| args[1].equalsIgnoreCase("minutes")
						|| args[1].equalsIgnoreCase("minute")) {
					int subtractedtime = 0;
					try {
						subtractedtime = Integer.parseInt(args[2]);
					}// try
					catch (Exception e) {
						sender.sendMessage(ChatColor.DARK_RED + args[2]
								+ " is not a valid number!");
						return false;
					}// catch
					String playername = args[3];
					if ((!bannedplayers.containsKey(playername))) {
						sender.sendMessage(ChatColor.DARK_RED + "Player: "
								+ args[3] + " is not banned!");
						return false;
					}// if
					if (!sender.hasPermission(sub)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.add!");
						return false;
					}// if
					int hours, mins, secs;
					int[] playertime = getTime(time.get(playername));
					hours = playertime[0];
					mins = playertime[1];
					secs = playertime[2];
					mins -= subtractedtime;
					time.put(playername,
							hours + ":" + mins + ":" + secs);
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
					sender.sendMessage(ChatColor.GREEN + "Player: " + playername
							+ "'s ban time is now: " + hours + " hours, "
							+ mins + " mins, and " + secs + " seconds.");
				}// else if
				else if (args[1].equalsIgnoreCase("hour")
						|| args[1].equalsIgnoreCase("hours")) {
					int subtractedtime = 0;
					try {
						subtractedtime = Integer.parseInt(args[2]);
					}// try
					catch (Exception e) {
						sender.sendMessage(ChatColor.DARK_RED + args[2]
								+ " is not a valid number!");
						return false;
					}// catch
					String playername = args[3];
					if ((!bannedplayers.containsKey(playername))) {
						sender.sendMessage(ChatColor.DARK_RED + "Player: "
								+ args[3] + " is not banned!");
						return false;
					}// if
					if (!sender.hasPermission(sub)) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You don't have hclives.add!");
						return false;
					}// if
					int hours, mins, secs;
					int[] playertime = getTime(time.get(playername));
					hours = playertime[0];
					mins = playertime[1];
					secs = playertime[2];
					hours -= subtractedtime;
					time.put(playername,
							hours + ":" + mins + ":" + secs);
					// SAVE CONFIG
					saveDefaultConfig();
					savePlayersConfig();
					reloadPlayersConfig();
					savePlayersConfig();
					sender.sendMessage(ChatColor.GREEN + "Player: " + playername
							+ "'s ban time is now: " + hours + " hours, "
							+ mins + " mins, and " + secs + " seconds.");
				}// else if
			}// else if
			else if (args[0].equalsIgnoreCase("unban")) {
				// unban does not stop the task itself. It zeroes the time, and on its next run,
				// within 20 ticks, the countdown lifts the ban, cancels itself and broadcasts the
				// unban.
				if (args.length != 2) {
					sender.sendMessage(ChatColor.DARK_RED
							+ "Usage: /hclives unban <Player>");
					return false;
				}// if
				String playername = args[1];
				if (!bannedplayers.containsKey(playername)) {
					sender.sendMessage(ChatColor.DARK_RED + "Player: " + playername
							+ " is not banned!");
					return false;
				}// if
				if (!sender.hasPermission(unban)) {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.unban!");
					return false;
				}// if
				time.put(playername, "0:0:0");
			}// else if
			else if (args[0].equals("getcredit")) {
				// getcredit needs enabled plus getcredit, or the wildcard, and a player as sender.
				// With a name it also needs getcredit.other or the wildcard, and scans the known
				// players for an exact, case-sensitive name match; no match gives no reply.
				if ((sender.hasPermission(enabled) && sender
						.hasPermission(getcredit)) || sender.hasPermission(star)) {

					if (sender instanceof Player) {
						if (args.length == 2) {// if sender wants to check another players credit
							if (sender.hasPermission(getcreditother) || sender.hasPermission(star)) {
								int credit;
								getServer().getPlayer(args[1]);
								String s = args[1];
								for (OfflinePlayer p : Bukkit.getOfflinePlayers()) {
									if (s.equals(p.getName())) {
										credit = getPlayersConfig().getInt(
												"players." + p.getName()
														+ ".credits");
										sender.sendMessage(ChatColor.GREEN
												+ "Player " + args[1]
												+ " has " + credit + " credits!");
									}// if
								}// for
								return false;
							}// if
							 else {
								sender.sendMessage(ChatColor.DARK_RED
										+ "You either don't have hclives.getcredit or hclives.getcredit.other!");
							}// else
						}// if
						else {
							Player player = (Player) sender;
							int credit = getPlayersConfig().getInt(
									"players." + player.getName() + ".credits");
							player.sendMessage(ChatColor.YELLOW + "You have "
									+ credit + " credit!");
						}// else
					}// if
					else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You must be a player to preform this command!");
					}// else
				}// if
				else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.enabled");
				}// else
			}// else if
			else if (args[0].equalsIgnoreCase("help")) {
				if (sender.hasPermission(enabled) || sender.hasPermission(star)) {
					this.sendHelpMessage(sender);
				}// if
				else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.enabled");
				}// else
			}// else
			else if (args[0].equalsIgnoreCase("getkills")) {
				// getkills uses the same checks and name scan as getcredit, but reads the killed
				// entry instead.
				if ((sender.hasPermission(enabled) && sender
						.hasPermission(getkills)) || sender.hasPermission(star)) {
					if (sender instanceof Player) {
						if (args.length == 2) {
							if (sender.hasPermission(getkillsother) || sender.hasPermission(star)) {
								int killed;
								String player = args[1];
								for (OfflinePlayer p : Bukkit.getOfflinePlayers()) {
									if (player.equals(p.getName())) {
										killed = getPlayersConfig().getInt(
												"players." + player + ".killed");
										sender.sendMessage(ChatColor.GREEN
												+ "Player " + player + " has " + killed + " kill(s)");
									}//if
								}//for
								return false;
							}//if
							else{
								sender.sendMessage(ChatColor.DARK_RED + "You either don't have hclives.getkills or hclives.getkills.other!");
							}//else
						}// if
						else{
							Player player = (Player) sender;
							int credit = getPlayersConfig().getInt(
									"players." + player.getName() + ".killed");
							player.sendMessage(ChatColor.YELLOW + "You have "
									+ credit + " kills!");
						}//else
					}// if
					else{
						sender.sendMessage(ChatColor.DARK_RED
								+ "You must be a player to preform this command!");
					}//else
				}// if
				else{
					sender.sendMessage(ChatColor.DARK_RED
							+ "You don't have hclives.enabled");
				}//else
			}// else if
			else if (args[0].equalsIgnoreCase("settime")) {
					// settime takes the name, then seconds, minutes and hours, and stores them in
					// reverse order: "settime <player> 30 5 1" gives "1:5:30". A number that does
					// not parse ends the command with no reply, and a sender without the node gets
					// no reply either.
					if (sender.hasPermission(settime)) {
						if (args.length != 5) {
							sender.sendMessage(ChatColor.DARK_RED
									+ "Usage: /hclives set <player> <sec> <min> <hours>");
							return false;
						}// if
						int sec = 0, min = 0, hours = 0;
						String playername = args[1];
						if ((!bannedplayers.containsKey(playername)) || (Bukkit.getServer().getPlayer(playername) != null)) {
							sender.sendMessage(ChatColor.DARK_RED + "Player: "
									+ args[1] + " is not banned!");
							return false;
						}// if
						try {
							sec = Integer.parseInt(args[2]);
						}// try
						catch (Exception e) {
							e.printStackTrace();
							return false;
						}// catch
						try {
							min = Integer.parseInt(args[3]);
						}// try
						catch (Exception e) {
							e.printStackTrace();
							return false;
						}// catch
						try {
							hours = Integer.parseInt(args[4]);
						}// try
						catch (Exception e) {
							e.printStackTrace();
							return false;
						}// catch
						// The string is stored without range checks; the countdown sums whatever
						// parts it holds.
						time.put(playername, hours + ":" + min + ":" + sec);
						sender.sendMessage(ChatColor.GREEN + "Set ban for player "
							+ playername + " to " + hours + " hours, " + min + " minutes, and " + sec + " seconds.");
					}// if
			}// else if
			else if (args[0].equalsIgnoreCase("setcredit")) {// /hclives setcredit <num> [players...]
				// setcredit needs a player as sender with the setcredit node. With only an amount
				// it sets the sender's own credits; with more arguments and setcredit.other it
				// sets the listed players instead. A sender without setcredit gets no reply.
				if (sender instanceof Player) {
					Player player = (Player) sender;
					if (player.hasPermission(setcredits)) {
						if (args.length == 2) {
							int amount = 0;
							try {
								amount = Integer.parseInt(args[1]);
							}// try
							catch (Exception e) {
								e.printStackTrace();
								sender.sendMessage(ChatColor.DARK_RED
										+ "Usage: /hclives set <num>");
								return false;
							}// catch
							getPlayersConfig().set(
									"players." + player.getName() + ".credits",
									amount);
							// SAVE CONFIG
							saveDefaultConfig();
							savePlayersConfig();
							reloadPlayersConfig();
							savePlayersConfig();
							player.sendMessage(ChatColor.GREEN
									+ "Successfully set your credit to "
									+ amount + "!");
						}// if
						else if (sender.hasPermission(setcreditsother)) {
							// With no amount at all, args[1] is out of range and the catch sends
							// the usage line.
							int amount = 0;
							try {
								amount = Integer.parseInt(args[1]);
							}// try
							catch (Exception e) {
								e.printStackTrace();
								sender.sendMessage(ChatColor.DARK_RED
										+ "Usage: /hclives set <num> <players..............");
								return false;
							}// catch
							ArrayList<Player> players = new ArrayList<Player>();
							// Every argument except the word setcredit and anything that parses as
							// a number is taken as a player name, so the amount itself is skipped:
							// "setcredit 5 <a> <b>" targets two players. Each name must be online;
							// a name that is not stops the command before any credits are written.
							for (String s : args) {
								if (s.equalsIgnoreCase("setcredit")) {
									continue;
								}// if
								boolean right = false;
								int tryint = 0;
								try {
									tryint = Integer.parseInt(s);
								}// try
								catch (Exception e) {
									right = true;
								}// catch
								if (right) {
									Player target = Bukkit.getPlayer(s);
									if (target == null) {
										sender.sendMessage(ChatColor.DARK_RED
												+ "Player not online! " + s);
										return false;
									}// if
									players.add(target);
								}// if
							}// for
							// Each target gets the same amount, saved once per player.
							for (Player p : players) {
								getPlayersConfig().set(
										"players." + p.getName() + ".credits",
										amount);
								// SAVE CONFIG
								saveDefaultConfig();
								savePlayersConfig();
								reloadPlayersConfig();
								savePlayersConfig();
							}// for
							sender.sendMessage(ChatColor.GREEN
									+ "Successfully set each players credit to "
									+ amount);
							return false;
						}// else if
					}// if
				}// if
				else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You must be a player to preform this command!");
				}// else
			}// else if
			else if (args[0].equalsIgnoreCase("gettime")) {
				// gettime reports a banned name's time left exactly as stored, so an uneven string
				// such as "0:30:90" is shown as 30 minutes and 90 seconds.
				if (args.length != 2) {
					sender.sendMessage(ChatColor.DARK_RED
							+ "Usage: /hclives gettime <player>");
					return false;
				}// if
				String playername = args[1];
				if (!bannedplayers.containsKey(playername)) {
					sender.sendMessage(ChatColor.DARK_RED
							+ "Usage: /hclives gettime <player>");
					return false;
				}// if
				int[] ints = this.getTime(time.get(playername));
				int hours = ints[0];
				int mins = ints[1];
				int secs = ints[2];
				sender.sendMessage(ChatColor.GREEN + "Player: " + playername
						+ " has " + hours + " hours, " + mins
						+ " minutes, and " + secs + " seconds!");
			}// else if

		}// if
		return false;
	}// onCommand
}// Main
