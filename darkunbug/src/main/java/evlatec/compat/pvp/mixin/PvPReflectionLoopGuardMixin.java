/*
 * Cancels a nested reflection on class_1309.method_5643 with a false result. The HEAD injection
 * returns early unless several conditions all hold: this entity and the source's method_5529
 * result are both class_1657, method_5526 is that same attacker, and amount is positive. Only then
 * is the call stack inspected.
 */
package evlatec.compat.pvp.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.class_1309", remap = false)
public abstract class PvPReflectionLoopGuardMixin {
	private static final String DARKUNBUG_REFLECTION_HANDLER = "more_rpg_classes$damageReflect$damage";

	@Inject(
		method = "method_5643(Lnet/minecraft/class_1282;F)Z",
		at = @At(value = "HEAD", remap = false),
		cancellable = true,
		remap = false,
		require = 1)
	private void darkunbug$stopRecursivePvPReflection(class_1282 source, float amount, CallbackInfoReturnable<Boolean> callback) {
		if (!((Object) this instanceof class_1657) || !(source.method_5529() instanceof class_1657 attacker)
				|| source.method_5526() != attacker || amount <= 0.0F) return;

		if (darkunbug$secondReflectionAlreadyInFlight()) callback.setReturnValue(Boolean.FALSE);
	}

	private static boolean darkunbug$secondReflectionAlreadyInFlight() {
		// limit(2) stops the walk at the second matching frame. A first reflection, with one
		// handler frame, proceeds, while a call nested inside two handler frames is cancelled.
		return StackWalker.getInstance().walk(frames -> frames
				.filter(frame -> frame.getMethodName().contains(DARKUNBUG_REFLECTION_HANDLER))
				.limit(2)
				.count() >= 2);
	}
}
