package me.shawn.HCLives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Drives the plug-in through the stand-in server's console lines, as its start does. */
class MainTest {
	@TempDir
	File folder;

	/** Starts the server in the folder, does each line of the script (lines split by ';'), then stops it. */
	private String run(String script) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Server server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
		for (String line : script.split(";")) {
			server.handle(line);
		}
		server.handle("stop");
		return out.toString(StandardCharsets.UTF_8);
	}

	private Path data(String file) {
		return folder.toPath().resolve("plugins/HCLives/" + file);
	}

	@Test
	void enableWritesTheConfigFiles() throws IOException {
		run("");
		Yaml yaml = new Yaml();
		assertEquals((Object) yaml.load(Files.readString(Path.of("target/classes/config.yml"))),
				yaml.load(Files.readString(data("config.yml"))));
		assertTrue(Files.exists(data("players.yml")));
		assertEquals(Files.readString(Path.of("target/classes/permdocumentation.yml")),
				Files.readString(data("permdocumentation.yml")));
	}
}
