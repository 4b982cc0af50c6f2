/*
 * Checks HCLives end to end by running it inside org.bukkit.Server over a temporary folder, one
 * per test. Each test writes a short config.yml with two starting credits, a three-second ban, a
 * credit for every two kills and a limit of three. It then feeds run() a script of console lines
 * and asserts on the captured output, where each line is tagged "[to Alice]", "[kick Alice]",
 * "[broadcast]" or "[console]". Several run() calls in one test share the folder, so saved
 * credits, bans and known players carry over as across a restart. Most scripts grant
 * hclives.enabled first, because a player without it gets no greeting and is refused commands.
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
	/**
	 * The templates are short so that each placeholder's value can be read off a message: "last
	 * %hours%:%mins%:%seconds%" gives "last 0:0:3" for the 0 h, 0 min, 3 s ban.
	 * broadcastedbannedmsg is quoted because a plain YAML scalar may not start with %.
	 */
	private static final String CONFIG = String.join("\n", "startingcredit: 2", "hoursbanned: 0", "minsbanned: 0",
			"secondsbanned: 3", "killsuntilgain: 2", "gain: 1", "liveslimit: 3", "resetkills: false",
			"firstjoinmsg: first %player% %credit%", "normaljoinmsg: back %player% %credit%", "creditlosemsg: lost %credit%",
			"prebanmsg: last %hours%:%mins%:%seconds%", "bannedmsg: banned %time%", "broadcastedbannedmsg: '%player% is banned'",
			"killedmsg: kill %untilgain%", "gainmsg: gain %credit%", "limitedgainmsg: limit %credit%", "resetkillsmsg: reset");

	/**
	 * JUnit creates a new, empty directory for each test. The server uses it as its root, so the
	 * plug-in's files land under plugins/HCLives inside it.
	 */
	@TempDir
	File folder;

	/**
	 * Every test starts from CONFIG. A test that needs another setting overwrites it with write()
	 * before its first run().
	 */
	@BeforeEach
	void writeConfig() throws IOException {
		write(CONFIG);
	}

	private void write(String config) throws IOException {
		// The parent folders must exist first, because Files.writeString fails otherwise. data("")
		// resolves to the data folder itself.
		Files.createDirectories(data(""));
		Files.writeString(data("config.yml"), config);
	}

	/** Starts the server in the folder, does each line of the script (lines split by ';'), then stops it. */
	private String run(String script) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// UTF-8 on both sides, here and in toString below, keeps the § colour sign intact.
		Server server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		// The build output folder must already hold the compiled classes and plugin.yml. load
		// reads plugin.yml, instantiates the main class and enables it.
		server.load(new File("target/classes"));
		// run("") yields one empty line, which the server ignores. A trailing ';', as in ban(),
		// yields no empty piece, because split drops trailing empty strings.
		for (String line : script.split(";")) {
			server.handle(line);
		}
		// Stop calls onDisable, cancels the plug-in's tasks and closes its loader. The next run()
		// in the same folder therefore starts from what is on disk.
		server.handle("stop");
		return out.toString(StandardCharsets.UTF_8);
	}

	private Path data(String file) {
		// The server names the data folder after the name in plugin.yml, which these paths expect
		// to be HCLives.
		return folder.toPath().resolve("plugins/HCLives/" + file);
	}

	/** The lines that take an enabled player through both credits to a ban of 3 seconds. */
	private static String ban(String name) {
		// Trace: the first death takes 2 credits to 1 ("lost 1"), and the second takes 1 to 0 (the
		// prebanmsg). The respawn with none left then kicks and bans. The trailing ';' lets
		// callers append more lines.
		return String.format("perm %1$s hclives.enabled;join %1$s;die %1$s;respawn %1$s;die %1$s;respawn %1$s;", name);
	}

	private static List<String> messages(String out, String name) {
		String prefix = "[to " + name + "] ";
		// For "[to Alice] lost 1" this yields "lost 1". Kicks and broadcasts are left out, and
		// order is kept.
		return out.lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
	}

	private static int count(String out, String text) {
		// With limit -1, split keeps trailing empty pieces, so n matches always give n + 1 pieces:
		// "x[k]y[k]" gives "x", "y", "" and a count of 2. Pattern.quote stops the tag's brackets
		// being read as a regex class.
		return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	void enableWritesTheConfigFiles() throws IOException {
		// Deleting the file makes enabling write the default config, which is then compared with
		// the one in the build output.
		Files.delete(data("config.yml"));
		run("");
		Yaml yaml = new Yaml();
		// Comparing the parsed YAML lets layout and comments differ, while permdocumentation.yml
		// must match byte for byte. The (Object) cast selects assertEquals(Object, Object) for the
		// generic result of load.
		assertEquals((Object) yaml.load(Files.readString(Path.of("target/classes/config.yml"))),
				yaml.load(Files.readString(data("config.yml"))));
		assertTrue(Files.exists(data("players.yml")));
		assertEquals(Files.readString(Path.of("target/classes/permdocumentation.yml")),
				Files.readString(data("permdocumentation.yml")));
	}

	@Test
	void firstJoinGivesStartingCreditsAndALaterJoinWelcomesBack() throws IOException {
		assertEquals(List.of("first Alice 2"), messages(run("perm Alice hclives.enabled;join Alice"), "Alice"));
		// The second server reads Alice back from known-players.txt and the saved data, so she is
		// welcomed back with the same 2 credits.
		assertEquals(List.of("back Alice 2"), messages(run("perm Alice hclives.enabled;join Alice"), "Alice"));
		// Bob lacks hclives.enabled and gets no message at all.
		assertEquals(List.of(), messages(run("join Bob"), "Bob"));
	}

	@Test
	void deathCostsACreditAndTheLastOneWarnsOfTheBan() throws IOException {
		String out = run("perm Alice hclives.enabled;join Alice;die Alice;respawn Alice;die Alice;wait 1");
		// The second death takes the last credit, so it sends the prebanmsg with the configured
		// time rather than creditlosemsg.
		assertEquals(List.of("first Alice 2", "lost 1", "last 0:0:3"), messages(out, "Alice"));
	}

	@Test
	void respawnWithNoCreditsKicksAndBroadcastsTheBan() throws IOException {
		String out = run(ban("Alice"));
		// The kick fills %time% as "0 hours, 0 minutes, and 3 seconds", and the broadcast must be
		// the very next line.
		assertTrue(out.contains("[kick Alice] banned 0 hours, 0 minutes, and 3 seconds\n[broadcast] Alice is banned"));
	}

	@Test
	void bannedPlayerIsKickedOnRejoin() throws IOException {
		// The two kicks come from the ban itself and from the join during the ban.
		assertEquals(2, count(run(ban("Alice") + "join Alice"), "[kick Alice] banned"));
	}

	@Test
	void banCountsDownToUnbanAndThePlayerRejoins() throws IOException {
		// One second in, the 3 s ban shows 2 s left. Three more bring it to zero and the unban
		// broadcast, and the rejoin greets Alice with credits reset to 2.
		String out = run(ban("Alice") + "wait 1;hclives gettime Alice;wait 3;join Alice");
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 0 minutes, and 2 seconds!"));
		assertTrue(out.contains("[broadcast] Alice was unbanned!"));
		assertEquals(List.of("first Alice 2", "lost 1", "back Alice 2"), messages(out, "Alice"));
	}

	@Test
	void killsCountThenGainACreditUpToTheLimit() throws IOException {
		// Trace with two kills per credit: kill 1 sends "kill 1" and "§aTest"; kill 2 raises 2
		// credits to 3 ("gain 3"); kill 3 counts again. Kill 4 would give 4, above the limit of 3,
		// so it sends "limit 3". A 20-damage hit always takes a 20-health victim to 0.
		String out = run("perm Bob hclives.enabled;perm Bob hclives.cangain;join Bob;join Alice;join Carol;"
				+ "hit Bob Alice 20;respawn Alice;hit Bob Carol 20;respawn Carol;hit Bob Alice 20;hit Bob Carol 20");
		assertEquals(List.of("first Bob 2", "kill 1", "§aTest", "gain 3", "kill 1", "§aTest", "limit 3"), messages(out, "Bob"));
	}

	@Test
	void laterDeathCreditsARecentHitterButNotAnExpiredOne() throws IOException {
		// Alice's "die" carries no attacker, yet Bob's 5-damage hit just before earns him the
		// kill. His second hit is 7 s old at her next death and earns nothing, so he gets one pair
		// of messages.
		String out = run("perm Alice hclives.enabled;join Alice;join Bob;hit Bob Alice 5;die Alice;respawn Alice;"
				+ "hit Bob Alice 5;wait 7;die Alice");
		assertEquals(List.of("kill 1", "§aTest"), messages(out, "Bob"));
		// Carol's 5 then 20 take Dave from 20 to -5. The kill is counted once, not once per hit.
		String lethal = run("perm Dave hclives.enabled;perm Carol hclives.enabled;perm Carol hclives.cangain;join Dave;join Carol;"
				+ "hit Carol Dave 5;hit Carol Dave 20");
		assertEquals(List.of("first Carol 2", "kill 1", "§aTest"), messages(lethal, "Carol"));
	}

	@Test
	void killsResetOnDeathWhenResetkillsIsTrue() throws IOException {
		write(CONFIG.replace("resetkills: false", "resetkills: true"));
		// Bob's kill makes his count 1. His own death with resetkills true then sends "lost 1" and
		// the reset message, and the count reads 0 afterwards.
		String out = run("perm Bob hclives.enabled;perm Bob hclives.cangain;perm Bob hclives.getkills;join Bob;join Alice;"
				+ "hit Bob Alice 20;as Bob hclives getkills;die Bob;as Bob hclives getkills");
		assertEquals(List.of("first Bob 2", "kill 1", "§aTest", "§eYou have 1 kills!", "lost 1", "reset", "§eYou have 0 kills!"),
				messages(out, "Bob"));
	}

	@Test
	void helpListsTheCommandsByPermissionAndRefusesWithoutEnabled() throws IOException {
		String out = run("perm Alice hclives.enabled;perm Alice hclives.add;join Alice;join Bob;"
				+ "as Alice hclives;as Alice hclives help;as Bob hclives help;as Bob hclives");
		List<String> alice = messages(out, "Alice");
		// The join greeting plus four help lines twice gives 9 lines. A bare "hclives" gives the
		// same four lines as "hclives help".
		assertEquals(9, alice.size());
		assertEquals(alice.subList(1, 5), alice.subList(5, 9));
		// The fourth line, the add usage, shows because Alice holds hclives.add.
		assertTrue(alice.get(4).startsWith("§a/hclives add <sec|min|hour> <time> <player>"));
		assertEquals(List.of("§4You don't have hclives.enabled", "§4You don't have hclives.enabled"), messages(out, "Bob"));
	}

	@Test
	void addAndSubtractChangeTheRunningBanInEachUnit() throws IOException {
		// Trace of the 3 s ban: +5 s gives 8 s, +2 min gives 2 min 8 s, and +1 h gives the
		// asserted 1 h 2 min 8 s. Then -1 s, -1 min (as "sub") and -1 h leave 0 h 1 min 7 s. "x"
		// is refused and Bob has no ban. Taking 100 s from 67 s ends the ban at the next second.
		String out = run(ban("Alice") + "hclives add sec 5 Alice;hclives add min 2 Alice;hclives add hour 1 Alice;"
				+ "hclives subtract sec 1 Alice;hclives sub min 1 Alice;hclives subtract hour 1 Alice;hclives gettime Alice;"
				+ "hclives add sec x Alice;hclives add min 1 Bob;hclives subtract sec 100 Alice;wait 1");
		assertTrue(out.contains("[console] §aPlayer: Alice's ban time is now: 1 hours, 2 mins, and 8 seconds."));
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 1 minutes, and 7 seconds!"));
		assertTrue(out.contains("[console] §4x is not a valid number!"));
		assertTrue(out.contains("[console] §4Player: Bob is not banned!"));
		assertTrue(out.contains("[broadcast] Alice was unbanned!"));
	}

	@Test
	void unbanEndsTheBanAtTheNextSecond() throws IOException {
		// The second unban, after Alice's rejoin, finds no ban to end.
		String out = run(ban("Alice") + "hclives unban Alice;wait 1;join Alice;hclives unban Alice");
		assertTrue(out.contains("[broadcast] Alice was unbanned!"));
		assertTrue(out.contains("[to Alice] back Alice 2"));
		assertTrue(out.contains("[console] §4Player: Alice is not banned!"));
	}

	@Test
	void twoBansEachEndOnTheirOwnTime() throws IOException {
		// Alice's ban ends at 3 s and Bob's, begun at 2 s, ends at 5 s. The long wait shows
		// neither is announced twice.
		String out = run(ban("Alice") + "wait 2;" + ban("Bob") + "wait 10");
		assertEquals(1, count(out, "[broadcast] Alice was unbanned!"));
		assertEquals(1, count(out, "[broadcast] Bob was unbanned!"));
		assertTrue(out.indexOf("Alice was unbanned!") < out.indexOf("Bob was unbanned!"));
	}

	@Test
	void getcreditAndGetkillsForOneselfAndForAnother() throws IOException {
		String out = run("perm Alice hclives.enabled;perm Alice hclives.getcredit;perm Alice hclives.getcredit.other;"
				+ "perm Alice hclives.getkills;perm Alice hclives.getkills.other;perm Bob hclives.enabled;perm Bob hclives.cangain;"
				+ "perm Bob hclives.getcredit;join Alice;join Bob;hit Bob Alice 20;as Alice hclives getcredit;"
				+ "as Alice hclives getcredit Bob;as Alice hclives getkills;as Alice hclives getkills Bob;"
				+ "as Bob hclives getcredit Alice;hclives getcredit");
		// Bob's hit killed Alice, so she holds 1 credit. subList(2, 6) skips her greeting and
		// "lost 1".
		assertEquals(List.of("§eYou have 1 credit!", "§aPlayer Bob has 2 credits!", "§eYou have 0 kills!",
				"§aPlayer Bob has 1 kill(s)"), messages(out, "Alice").subList(2, 6));
		assertTrue(out.contains("[to Bob] §4You either don't have hclives.getcredit or hclives.getcredit.other!"));
		// The console is not a player, so it cannot ask for its own credit.
		assertTrue(out.contains("[console] §4You must be a player to preform this command!"));
	}

	@Test
	void settimeSetsTheBanAndKeepsItOnABadNumber() throws IOException {
		// settime takes seconds, minutes, then hours, so 30 2 1 means 1 h 2 min 30 s. The bad "x"
		// leaves that value unchanged, and the bare form gets the usage line.
		String out = run(ban("Alice") + "hclives settime Alice 30 2 1;hclives settime Alice x 2 1;hclives gettime Alice;"
				+ "hclives settime Alice");
		assertTrue(out.contains("[console] §aSet ban for player Alice to 1 hours, 2 minutes, and 30 seconds."));
		assertTrue(out.contains("[console] §aPlayer: Alice has 1 hours, 2 minutes, and 30 seconds!"));
		assertTrue(out.contains("[console] §4Usage: /hclives set <player> <sec> <min> <hours>"));
	}

	@Test
	void setcreditForOneselfAndForOthers() throws IOException {
		String out = run("perm Alice hclives.enabled;perm Alice hclives.setcredit;perm Alice hclives.setcredit.other;"
				+ "perm Alice hclives.getcredit;perm Alice hclives.getcredit.other;join Alice;join Bob;"
				+ "as Alice hclives setcredit 5;as Alice hclives setcredit 4 Bob;as Alice hclives getcredit;"
				+ "as Alice hclives getcredit Bob;as Alice hclives setcredit 4 Carol");
		// Carol never joined, so setting her credit reports that she is not online.
		assertEquals(List.of("first Alice 2", "§aSuccessfully set your credit to 5!", "§aSuccessfully set each players credit to 4",
				"§eYou have 5 credit!", "§aPlayer Bob has 4 credits!", "§4Player not online! Carol"), messages(out, "Alice"));
	}

	@Test
	void gettimeOfABannedPlayerAndOfAnother() throws IOException {
		String out = run(ban("Alice") + "hclives gettime Alice;hclives gettime Bob");
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 0 minutes, and 3 seconds!"));
		// Bob has no ban, and gettime answers him with its usage line.
		assertTrue(out.contains("[console] §4Usage: /hclives gettime <player>"));
	}

	@Test
	void banSurvivesARestartEndsAndDoesNotComeBack() throws IOException {
		// Three servers in turn over one folder. The saved ban kicks Alice in the second, ends
		// within its 4 s, and the third greets her as returning.
		run(ban("Alice"));
		String second = run("perm Alice hclives.enabled;join Alice;wait 4");
		assertTrue(second.contains("[kick Alice] banned"));
		assertTrue(second.contains("[broadcast] Alice was unbanned!"));
		assertEquals(List.of("back Alice 2"), messages(run("perm Alice hclives.enabled;join Alice"), "Alice"));
	}

	@Test
	void countdownRollsOverFromHoursToMinutesToSeconds() throws IOException {
		String out = run(ban("Alice") + "hclives settime Alice 0 0 1;wait 1;hclives gettime Alice;"
				+ "hclives settime Alice 0 1 0;wait 1;hclives gettime Alice");
		// Rollover trace: 1 h minus one second reads 0:59:59, and 1 min minus one second reads
		// 0:0:59.
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 59 minutes, and 59 seconds!"));
		assertTrue(out.contains("[console] §aPlayer: Alice has 0 hours, 0 minutes, and 59 seconds!"));
	}

	@Test
	void messagesTakeColourCodesAndPlaceholdersAndAnEmptyOneIsNotSent() throws IOException {
		// The value is quoted because YAML reads a leading & as an anchor. Upper-case codes must
		// come out lower-case (&B gives §b), and %untilgain% is 2 with no kills yet. Setting
		// creditlosemsg to '' means the death sends nothing.
		write(CONFIG.replace("first %player% %credit%", "'&0&2&a&B&c&D&e&F&m&N&l&K&o %player% %credit% %untilgain% %hours%:%mins%:%seconds%'")
				.replace("lost %credit%", "''"));
		String out = run("perm Alice hclives.enabled;join Alice;die Alice");
		assertEquals(List.of("§0§2§a§b§c§d§e§f§m§n§l§k§o Alice 2 2 0:0:3"), messages(out, "Alice"));
	}
}
