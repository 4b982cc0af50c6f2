/*
 * Checks HCLives end to end inside org.bukkit.Server. Here players are tracked without any grant,
 * and each command checks its own permission, such as hclives.add or hclives.setcredit.other.
 * start() builds a server over the shared folder and clears the shared output buffer, so a test
 * can drive one server by hand across a reload. run() uses start(), plays the script, stops the
 * server and returns only that run's output. Runs in one test still share the folder, so credits,
 * bans and a player's disabled state survive restarts.
 */
package me.shawn.HCLives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Drives the plug-in through the stand-in server's console lines, as its start does. */
class MainTest {
	private static final String CONFIG = String.join("\n", "startingcredit: 2", "hoursbanned: 0", "minsbanned: 0",
			"secondsbanned: 3", "killsuntilgain: 2", "gain: 1", "liveslimit: 3", "resetkills: false",
			"firstjoinmsg: first %player% %credit%", "normaljoinmsg: back %player% %credit%", "creditlosemsg: lost %credit%",
			"prebanmsg: last %hours%:%mins%:%seconds%", "bannedmsg: banned %time%", "broadcastedbannedmsg: '%player% is banned'",
			"killedmsg: kill %untilgain%", "gainmsg: gain %credit%", "limitedgainmsg: limit %credit%", "resetkillsmsg: reset");

	@TempDir
	File folder;

	@BeforeEach
	void writeConfig() throws IOException {
		write(CONFIG);
	}

	private void write(String config) throws IOException {
		Files.createDirectories(data(""));
		Files.writeString(data("config.yml"), config);
	}

	/**
	 * JUnit makes a new test instance per test method, so each test has its own buffer. start()
	 * empties it between runs within a test.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Unlike run(), this leaves the server running, so a test can change files between console
	 * lines.
	 */
	private Server start() throws IOException {
		out.reset();
		Server server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
		return server;
	}

	/** Starts the server in the folder, does each line of the script (lines split by ';'), then stops it. */
	private String run(String script) throws IOException {
		Server server = start();
		for (String line : script.split(";")) {
			server.handle(line);
		}
		server.handle("stop");
		return out.toString(StandardCharsets.UTF_8);
	}

	private Path data(String file) {
		return folder.toPath().resolve("plugins/HCLives/" + file);
	}

	/** The lines that take a player through both credits to a ban of 3 seconds. */
	private static String ban(String name) {
		// No permission line is needed, because a plain join starts tracking the player.
		return String.format("join %1$s;die %1$s;respawn %1$s;die %1$s;respawn %1$s;", name);
	}

	private static List<String> messages(String out, String name) {
		String prefix = "[to " + name + "] ";
		return out.lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
	}

	private static int count(String out, String text) {
		return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	void enableWritesTheConfigFiles() throws IOException {
		Files.delete(data("config.yml"));
		run("");
		Yaml yaml = new Yaml();
		assertEquals((Object) yaml.load(Files.readString(Path.of("target/classes/config.yml"))),
				yaml.load(Files.readString(data("config.yml"))));
		assertTrue(Files.exists(data("players.yml")));
		assertEquals(Files.readString(Path.of("target/classes/permdocumentation.yml")),
				Files.readString(data("permdocumentation.yml")));
	}

	@Test
	void reloadGivesOnlinePlayersCreditsAndDisabled() throws IOException {
		// Trace: Alice joins and is greeted as first, then players.yml is deleted under the
		// running plug-in. reload disables and re-enables it while she stays online. She is then
		// greeted "back Alice 2", holds 2 credits and is already enabled.
		Server server = start();
		server.handle("join Alice");
		Files.delete(data("players.yml"));
		// The exact name hclives.enable is granted on its own line, since the server matches names
		// literally.
		for (String line : "reload;perm Alice hclives.*;perm Alice hclives.enable;as Alice hclives getcredit;as Alice hclives enable"
				.split(";")) {
			server.handle(line);
		}
		assertEquals(List.of("first Alice 2", "back Alice 2", "§eYou have 2 credit(s)!", "§4You are already enabled for HCLives!"),
				messages(out.toString(StandardCharsets.UTF_8), "Alice"));
	}

	@Test
	void firstJoinGivesStartingCreditsAndALaterJoinWelcomesBack() throws IOException {
		assertEquals(List.of("first Alice 2"), messages(run("join Alice"), "Alice"));
		assertEquals(List.of("back Alice 2"), messages(run("join Alice"), "Alice"));
	}

	@Test
	void deathCostsACreditAndTheLastOneWarnsOfTheBan() throws IOException {
		String out = run("join Alice;die Alice;respawn Alice;die Alice;wait 1");
		assertEquals(List.of("first Alice 2", "lost 1", "last 0:0:3"), messages(out, "Alice"));
	}

	@Test
	void respawnWithNoCreditsKicksAndBroadcastsTheBan() throws IOException {
		String out = run(ban("Alice"));
		assertTrue(out.contains("[kick Alice] banned 0 hours, 0 minutes, and 3 seconds\n[broadcast] Alice is banned"));
	}

	@Test
	void bannedPlayerIsKickedOnRejoin() throws IOException {
		// The wait and the "Exception" check catch any stack trace, which the server prints into
		// the same output, raised while the banned player is back.
		String out = run(ban("Alice") + "join Alice;wait 1");
		assertEquals(2, count(out, "[kick Alice] banned"));
		assertFalse(out.contains("Exception"));
	}

	@Test
	void banCountsDownToUnbanAndThePlayerRejoins() throws IOException {
		String out = run(ban("Alice") + "wait 1;hclives gettime Alice;wait 3;join Alice");
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 0 minutes, and 2 seconds!"));
		assertTrue(out.contains("[broadcast] Alice was unbanned!"));
		assertEquals(List.of("first Alice 2", "lost 1", "back Alice 2"), messages(out, "Alice"));
	}

	@Test
	void killsCountThenGainACreditUpToTheLimit() throws IOException {
		String out = run("join Bob;join Alice;join Carol;"
				+ "hit Bob Alice 20;respawn Alice;hit Bob Carol 20;respawn Carol;hit Bob Alice 20;hit Bob Carol 20");
		assertEquals(List.of("first Bob 2", "kill 1", "§aTest", "gain 3", "kill 1", "§aTest", "limit 3"), messages(out, "Bob"));
	}

	@Test
	void killsResetOnDeathWhenResetkillsIsTrue() throws IOException {
		write(CONFIG.replace("resetkills: false", "resetkills: true"));
		String out = run("perm Bob hclives.*;join Bob;join Alice;hit Bob Alice 20;as Bob hclives getkills;die Bob;as Bob hclives getkills");
		assertEquals(List.of("first Bob 2", "kill 1", "§aTest", "§eYou have 1 kills!", "lost 1", "reset", "§eYou have 0 kills!"),
				messages(out, "Bob"));
	}

	@Test
	void helpListsTheCommandsByPermission() throws IOException {
		String out = run("perm Alice hclives.add;join Alice;join Bob;as Alice hclives;as Alice hclives help;as Bob hclives help");
		List<String> alice = messages(out, "Alice");
		assertEquals(9, alice.size());
		assertEquals(alice.subList(1, 5), alice.subList(5, 9));
		assertTrue(alice.get(4).startsWith("§a/hclives add <sec|min|hour> <time> <player>"));
		List<String> bob = messages(out, "Bob");
		// Bob has no permissions and sees the first three help lines Alice sees, but not the add
		// line.
		assertEquals(alice.subList(1, 4), bob.subList(1, bob.size()));
	}

	@Test
	void addAndSubtractChangeTheRunningBanInEachUnit() throws IOException {
		String out = run(ban("Alice") + "hclives add sec 5 Alice;hclives add min 2 Alice;hclives add hour 1 Alice;"
				+ "hclives subtract sec 1 Alice;hclives sub min 1 Alice;hclives subtract hour 1 Alice;hclives gettime Alice;"
				+ "hclives add sec x Alice;hclives add min 1 Bob;join Bob;as Bob hclives add sec 5 Alice;hclives subtract min 2 Alice;wait 1");
		assertTrue(out.contains("[console] §aPlayer: Alice's ban time is now: 1 hours, 2 mins, and 8 seconds."));
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 1 minutes, and 7 seconds!"));
		assertTrue(out.contains("[console] §4x is not a valid number!"));
		assertTrue(out.contains("[console] §4Player: Bob is not banned!"));
		assertTrue(out.contains("[to Bob] §4You don't have hclives.add!"));
		assertTrue(out.contains("[broadcast] Alice was unbanned!"));
	}

	@Test
	void unbanEndsTheBanAtTheNextSecond() throws IOException {
		String out = run(ban("Alice") + "hclives unban Alice;wait 1;join Alice;hclives unban Alice");
		assertTrue(out.contains("[broadcast] Alice was unbanned!"));
		assertTrue(out.contains("[to Alice] back Alice 2"));
		assertTrue(out.contains("[console] §4Player: Alice is not banned!"));
	}

	@Test
	void twoBansEachEndOnTheirOwnTime() throws IOException {
		String out = run(ban("Alice") + "wait 2;" + ban("Bob") + "wait 10");
		assertEquals(1, count(out, "[broadcast] Alice was unbanned!"));
		assertEquals(1, count(out, "[broadcast] Bob was unbanned!"));
		assertTrue(out.indexOf("Alice was unbanned!") < out.indexOf("Bob was unbanned!"));
	}

	@Test
	void getcreditAndGetkillsForOneselfAndForAnother() throws IOException {
		// A first run leaves Carol with 1 credit on disk, so Alice can later read the credit of an
		// offline player.
		run("join Carol;die Carol");
		String out = run("perm Alice hclives.*;perm Dave hclives.getcredit;perm Dave hclives.getkills;join Alice;join Bob;join Dave;"
				+ "hit Bob Alice 20;as Alice hclives getcredit;as Alice hclives getcredit Bob;as Alice hclives getkills;"
				+ "as Alice hclives getkills Bob;as Alice hclives getcredit Carol;as Bob hclives getkills;as Dave hclives getcredit;"
				+ "as Dave hclives getkills");
		// subList(2, 7) skips Alice's greeting and "lost 1". The last entry is offline Carol's
		// saved credit.
		assertEquals(List.of("§eYou have 1 credit(s)!", "§aPlayer Bob has 2 credits!", "§eYou have 0 kills!",
				"§aPlayer Bob has 1 kill(s)", "§aPlayer Carol has 1 credits!"), messages(out, "Alice").subList(2, 7));
		// Bob holds no permissions, and his getkills is refused with the hclives.enabled message.
		assertTrue(out.contains("[to Bob] §4You don't have hclives.enabled"));
		// Dave holds only the two self permissions and reads his own values.
		assertEquals(List.of("first Dave 2", "§eYou have 2 credit(s)!", "§eYou have 0 kills!"), messages(out, "Dave"));
	}

	@Test
	void settimeSetsTheBanAndKeepsItOnABadNumber() throws IOException {
		String out = run(ban("Alice") + "hclives settime Alice 30 2 1;hclives settime Alice x 2 1;join Bob;"
				+ "as Bob hclives settime Alice 0 0 5;hclives gettime Alice;hclives settime Alice");
		assertTrue(out.contains("[console] §aSet ban for player Alice to 1 hours, 2 minutes, and 30 seconds."));
		assertTrue(out.contains("[console] §aPlayer: Alice has 1 hours, 2 minutes, and 30 seconds!"));
		assertTrue(out.contains("[console] §4Usage: /hclives set <player> <sec> <min> <hours>"));
		// Bob holds no permissions, so settime is refused before Alice's ban is touched; gettime
		// still shows 1 h 2 min 30 s.
		assertTrue(out.contains("[to Bob] §4You don't have hclives.settime!"));
	}

	@Test
	void setcreditForOneselfAndForOthers() throws IOException {
		// Bob has hclives.setcredit but not its .other form, and Dave has neither.
		String out = run("perm Alice hclives.*;perm Bob hclives.setcredit;join Alice;join Bob;join Dave;as Alice hclives setcredit 5;"
				+ "as Alice hclives setcredit 4 Bob;as Bob hclives setcredit 9 Alice;as Dave hclives setcredit 9;"
				+ "as Alice hclives getcredit;as Alice hclives getcredit Bob;as Alice hclives setcredit 4 Carol");
		List<String> alice = messages(out, "Alice");
		assertEquals("§aSuccessfully set your credit to 5!", alice.get(1));
		assertTrue(alice.contains("§aSuccessfully set each players credit to 4"));
		assertTrue(alice.contains("§eYou have 5 credit(s)!"));
		assertTrue(alice.contains("§aPlayer Bob has 4 credits!"));
		// Some of Alice's lines are checked by position and the rest by membership.
		assertEquals("§4Player not online! Carol", alice.get(alice.size() - 1));
		assertEquals(List.of("first Bob 2", "§4You don't have hclives.setcredit.other!"), messages(out, "Bob"));
		assertEquals(List.of("first Dave 2", "§4You don't have hclives.setcredit!"), messages(out, "Dave"));
	}

	@Test
	void gettimeOfABannedPlayerAndOfAnother() throws IOException {
		String out = run(ban("Alice") + "hclives gettime Alice;hclives gettime Bob");
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 0 minutes, and 3 seconds!"));
		// Where the other suite expects the usage line here, this one expects a not-banned reply.
		assertTrue(out.contains("[console] §4Player is not banned!"));
	}

	@Test
	void disabledPlayerIsUntouchedUntilEnabledAcrossARestart() throws IOException {
		// Trace: Bob is refused both toggles on Alice. Alice disables herself (a second try says
		// already), so her death costs nothing and her kill of Bob earns nothing. Bob still loses
		// a credit. Alice then disables Bob twice and enables him; his death takes his last credit
		// and sends the prebanmsg. He is toggled once more.
		String out = run("perm Alice hclives.disable;perm Alice hclives.disable.other;perm Alice hclives.enable.other;join Alice;join Bob;"
				+ "as Bob hclives disable Alice;as Alice hclives disable;as Alice hclives disable;as Bob hclives enable Alice;"
				+ "die Alice;respawn Alice;hit Alice Bob 20;respawn Bob;as Alice hclives disable Bob;as Alice hclives disable Bob;"
				+ "as Alice hclives enable Bob;die Bob;wait 1;as Alice hclives disable Bob;as Alice hclives enable Bob");
		assertEquals(List.of("first Alice 2", "§2You are now disabled from HCLives!", "§4You are already disabled for HCLives!",
				"§aBob is now disabled from HCLives!", "§4Bob is already disabled for HCLives!", "§aBob is now enabled for HCLives!",
				"§aBob is now disabled from HCLives!", "§aBob is now enabled for HCLives!"), messages(out, "Alice"));
		assertEquals(List.of("first Bob 2", "§4You don't have hclives.disable.other!", "§4You don't have hclives.enable.other!",
				"lost 1", "§aYou are now disabled from HCLives!", "§aYou are now enabled for HCLives!", "last 0:0:3",
				"§aYou are now disabled from HCLives!", "§aYou are now enabled for HCLives!"), messages(out, "Bob"));
		// After the restart Alice is still disabled, so her join sends no greeting and her first
		// death is free. Once she enables herself, the next death takes 2 to 1.
		out = run("perm Alice hclives.enable;join Alice;die Alice;respawn Alice;as Alice hclives enable;die Alice;join Bob");
		assertEquals(List.of("§2You are now enabled for HCLives!", "lost 1"), messages(out, "Alice"));
		// Bob, enabled at the end of the first run, is greeted back with 2 credits.
		assertEquals(List.of("back Bob 2"), messages(out, "Bob"));
	}

	@Test
	void banSurvivesARestartEndsAndDoesNotComeBack() throws IOException {
		run(ban("Alice"));
		String second = run("join Alice;wait 4");
		assertTrue(second.contains("[kick Alice] banned"));
		assertTrue(second.contains("[broadcast] Alice was unbanned!"));
		assertEquals(List.of("back Alice 2"), messages(run("join Alice"), "Alice"));
	}

	@Test
	void countdownRollsOverFromHoursToMinutesToSeconds() throws IOException {
		String out = run(ban("Alice") + "hclives settime Alice 0 0 1;wait 1;hclives gettime Alice;"
				+ "hclives settime Alice 0 1 0;wait 1;hclives gettime Alice");
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 59 minutes, and 59 seconds!"));
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 0 minutes, and 59 seconds!"));
	}

	@Test
	void messagesTakeColourCodesAndPlaceholdersAndAnEmptyOneIsNotSent() throws IOException {
		write(CONFIG.replace("first %player% %credit%", "'&0&2&a&B&c&D&e&F&m&N&l&K&o %player% %credit% %untilgain% %hours%:%mins%:%seconds%'")
				.replace("lost %credit%", "''"));
		String out = run("join Alice;die Alice");
		assertEquals(List.of("§0§2§a§b§c§d§e§f§m§n§l§k§o Alice 2 2 0:0:3"), messages(out, "Alice"));
	}
}
