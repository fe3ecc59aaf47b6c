package evlatec.compat.origins;

import io.github.apace100.origins.origin.OriginLayer;
import io.github.apace100.origins.origin.OriginLayers;

import net.minecraft.class_2960;

/**
 * Looks up an Origins layer, returning {@code null} instead of throwing when
 * the layer does not exist.
 */
public final class OriginsMissingLayerGuard {
	private OriginsMissingLayerGuard() {}

	public static OriginLayer getOrNull(class_2960 layerId) {
		// With no layers registered yet, every layer counts as missing.
		if (OriginLayers.size() == 0) {
			return null;
		}

		// Only the exact "doesn't exist" message maps to null. Any other IllegalArgumentException
		// is rethrown.
		try {
			return OriginLayers.getLayer(layerId);
		} catch (IllegalArgumentException exception) {
			String message = exception.getMessage();
			if (message != null
					&& message.startsWith("Could not get layer from id '")
					&& message.endsWith("', as it doesn't exist!")) {
				return null;
			}
			throw exception;
		}
	}
}
