package com.lin.teamhealthbar;

import com.lin.teamhealthbar.example.TeamHealthbarExample;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The mod, loaded once as the example loads it with its config file in a folder of its own; each test plays a new game of the example's. */
abstract class GameTest {
    /**
     * Keeps the config out of the working folder that the example writes to.
     */
    static final Path CONFIG_DIR = tempDir();
    static final TeamHealthbarExample NEOFORGE = new TeamHealthbarExample(CONFIG_DIR);

    TeamHealthbarExample.Game game;

    @BeforeEach
    void aliceLogsIn() {
        // Each Game replaces the client's level and player, so tests share no entities.
        game = new TeamHealthbarExample.Game();
        // Alice logs in so that her client receives the config.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.alice));
    }

    @AfterEach
    void defaultConfig() {
        // Restores defaults so that a test's config never reaches the next one.
        serverConfig("");
    }

    /** Writes the server's config file and reloads it; "" gives the defaults. */
    static void serverConfig(String toml) {
        try {
            Files.writeString(CONFIG_DIR.resolve("healthbar_common.toml"), toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NEOFORGE.container.reloadConfigs();
    }

    /** The next frame of the local client: the quads drawn over each entity. */
    static Map<String, List<TeamHealthbarExample.Quad>> frame() {
        return TeamHealthbarExample.frame().stream().collect(Collectors.groupingBy(TeamHealthbarExample.Quad::entity));
    }

    private static Path tempDir() {
        try {
            return Files.createTempDirectory("healthbar-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
