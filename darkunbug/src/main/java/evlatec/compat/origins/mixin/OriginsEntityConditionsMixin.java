/*
 * Redirects the OriginLayers.getLayer call inside one registered Origins entity-condition lambda
 * to OriginsMissingLayerGuard.getOrNull. As a result, a layer id that does not exist yields null
 * instead of an exception.
 */
package evlatec.compat.origins.mixin;

import evlatec.compat.origins.OriginsMissingLayerGuard;

import io.github.apace100.origins.origin.OriginLayer;

import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets the registered entity condition see a missing layer as {@code null}
 * instead of crashing on the lookup.
 */
@Mixin(targets = "io.github.apace100.origins.power.OriginsEntityConditions", remap = false)
public abstract class OriginsEntityConditionsMixin {
	/**
	 * require = 1 makes Mixin fail if this exact call site is not found in the lambda, rather than
	 * skipping it silently.
	 */
	@Redirect(
			method = "lambda$register$1",
			at = @At(
					value = "INVOKE",
					target = "Lio/github/apace100/origins/origin/OriginLayers;"
							+ "getLayer(Lnet/minecraft/class_2960;)"
							+ "Lio/github/apace100/origins/origin/OriginLayer;",
					remap = false
			),
			remap = false,
			require = 1
	)
	private static OriginLayer darkunbug$missingLayerIsFalse(class_2960 layerId) {
		return OriginsMissingLayerGuard.getOrNull(layerId);
	}
}
