/*
 * Checks the log lines the mod prints when the game starts with different mods installed and on
 * each side. Each test starts a separate JVM through StandInLoader and searches its output for the
 * constants below, which other tests in this package also reuse.
 */
package me.garrenor.alloweditingplayerdata.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoaderStartTest {
    static final String AMETHYST = "[DarkUnbug 1.0.2] Enabling Amethyst Core 1.5.0 / Spell Power 1.6.x compatibility Mixin";
    static final String ORIGINS = "[DarkUnbug Origins test] Enabling Origins 1.10.0 missing-layer crash guard (client-only)";
    /**
     * This is a prefix: tests append the state and reason they expect.
     */
    private static final String BRIDGE = "[DarkUnbug 1.0.5-beta.2] Cosmetica/Spell Engine bridge ";

    @Test
    void clientStartOnTheAffectedInstallEnablesEveryFixAndReportsTheBridge() throws Exception {
        // No main class is given, so only the start-up log lines are checked.
        String output = StandInLoader.start(StandInLoader.STUB_MODS, "client", null);
        assertTrue(output.contains(AMETHYST), output);
        assertTrue(output.contains(ORIGINS), output);
        assertTrue(output.contains(BRIDGE + "ACTIVE: removed Cosmetica KeyMappingMixin from unprepared config;"), output);
    }

    @Test
    void serverStartReportsNoClientFix() throws Exception {
        String output = StandInLoader.start(StandInLoader.STUB_MODS, "server", ServerProbe.class);
        assertTrue(output.contains(AMETHYST), output);
        assertFalse(output.contains(ORIGINS), output);
        assertFalse(output.contains(BRIDGE), output);
        // ServerProbe prints the bridge state and reason joined by a space, e.g. INACTIVE followed
        // by the dedicated server reason.
        assertTrue(output.contains("INACTIVE dedicated server: client-side compatibility bridge not needed"), output);
    }

    @Test
    void minecraftAloneEnablesNothing() throws Exception {
        String output = StandInLoader.start(StandInLoader.mods("minecraft=1.20.1"), "client", null);
        assertFalse(output.contains("Enabling"), output);
        // Mods missing from the folder show with an empty version after '='.
        assertTrue(output.contains(BRIDGE + "INACTIVE: version mismatch / mod absent (minecraft=1.20.1, spell_engine=, cosmetica=)"), output);
    }

    /** A game's main class, so that Mixin selects its configs on the server too. */
    public static final class ServerProbe {
        public static void main(String[] args) {
            BridgeDiagnostics.Snapshot bridge = BridgeDiagnostics.read();
            System.out.println(bridge.state() + " " + bridge.reason());
        }
    }
}
