/*
 * Checks what Origins' has_origin entity condition answers when the asked layer is not registered.
 * Each test runs Probe in a separate JVM and searches its output. On the client with STUB_MODS the
 * condition answers false for a missing layer. On the server, and with Origins 1.10.1,
 * OriginLayers.getLayer's IllegalArgumentException still comes through. Probe's ask turns that
 * exception into its message, so both outcomes print as text.
 */
package me.garrenor.alloweditingplayerdata.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.apace100.origins.origin.OriginLayer;
import io.github.apace100.origins.origin.OriginLayers;
import io.github.apace100.origins.power.OriginsEntityConditions;

import java.util.function.BiPredicate;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class OriginsMissingLayerTest {
    @Test
    void affectedClientAnswersFalseForAMissingLayer() throws Exception {
        String output = StandInLoader.start(StandInLoader.STUB_MODS, "client", Probe.class);
        assertTrue(output.contains(LoaderStartTest.ORIGINS), output);
        assertTrue(output.contains("no layers: false; elf: true; human: false; missing layer: false"), output);
    }

    @Test
    void serverAndOtherOriginsVersionKeepOriginsOwnException() throws Exception {
        // The layer id prints as namespace:path through class_2960's toString, so origins:missing
        // appears inside the quotes.
        String missing = "Could not get layer from id 'origins:missing', as it doesn't exist!";
        String server = StandInLoader.start(StandInLoader.STUB_MODS, "server", Probe.class);
        String other = StandInLoader.start(StandInLoader.mods("minecraft=1.20.1", "origins=1.10.1"), "client", Probe.class);
        for (String output : new String[] {server, other}) {
            assertFalse(output.contains(LoaderStartTest.ORIGINS), output);
            assertTrue(output.contains("elf: true; human: false; missing layer: " + missing), output);
        }
    }

    /** Asks the registered origin condition before any layer exists, then of a layer that exists and one that does not. */
    public static final class Probe {
        public static void main(String[] args) {
            OriginsEntityConditions.register();
            BiPredicate<class_1309, class_2960> hasOrigin = OriginsEntityConditions.CONDITIONS.get(new class_2960("origins", "has_origin"));
            class_2960 layerId = new class_2960("origins", "origin");
            class_1309 elf = new class_1309(20.0F);
            // This is a separate object from elf with the same health. class_1309 does not
            // override equals, so the layer's map tells the two apart and human has no origin.
            class_1309 human = new class_1309(20.0F);
            // Asked before OriginLayers.add, so no layer is registered yet.
            String before = ask(hasOrigin, elf, layerId);
            OriginLayer layer = new OriginLayer();
            layer.setOrigin(elf, new class_2960("origins", "elf"));
            OriginLayers.add(layerId, layer);
            System.out.println("no layers: " + before + "; elf: " + ask(hasOrigin, elf, layerId)
                    + "; human: " + ask(hasOrigin, human, layerId)
                    + "; missing layer: " + ask(hasOrigin, elf, new class_2960("origins", "missing")));
        }

        private static String ask(BiPredicate<class_1309, class_2960> condition, class_1309 entity, class_2960 layerId) {
            try {
                return String.valueOf(condition.test(entity, layerId));
            } catch (IllegalArgumentException exception) {
                // Only IllegalArgumentException is caught; any other exception ends the run.
                return exception.getMessage();
            }
        }
    }
}
