/*
 * Reads the shared snapshot once at client initialization and logs it at a level matching its
 * state: info for ACTIVE, warn for INACTIVE, and error for ERROR and NOT_EVALUATED.
 */
package me.garrenor.alloweditingplayerdata.compat;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs, during Fabric client initialization, the result recorded by the
 * earlier Mixin configuration plugin.
 */
public final class CosmeticaBridgeClientDiagnostics implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("DarkUnbug");

    @Override
    public void onInitializeClient() {
        BridgeDiagnostics.Snapshot result = BridgeDiagnostics.read();
        String prefix = "[DarkUnbug 1.0.5-beta.2] Cosmetica/Spell Engine bridge ";
        switch (result.state()) {
            case ACTIVE -> LOGGER.info(prefix + "ACTIVE: " + result.reason()
                    + ". Note: gameplay keybindings are not verified by this diagnostic.");
            case INACTIVE -> LOGGER.warn(prefix + "INACTIVE: " + result.reason());
            case ERROR -> LOGGER.error(prefix + "ERROR: " + result.reason());
            // Every path in CosmeticaEarlyConfigPlugin.onLoad publishes a state, so this case
            // means that callback had not run before client initialization.
            case NOT_EVALUATED -> LOGGER.error(prefix
                    + "ERROR: Mixin onLoad did not report a result before client initialization. "
                    + "Cannot confirm Cosmetica compatibility patch.");
        }
    }
}
