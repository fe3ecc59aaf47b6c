/*
 * Injects at the head of two Amethyst Core SpCompat methods and uses reflection on Spell Power's
 * API to set the return value before the original body runs. getAttributeFromEnum is answered for
 * six school names with the owned attribute of the SpellSchools constant of the same name. Any
 * other name falls through to Amethyst. getHaste is always answered with Spell Power's haste for
 * the GENERIC school. Reflection failures are rethrown as IllegalStateException, and unwrap
 * exposes the underlying cause.
 */
package evlatec.compat.amethyst.mixin;

import java.lang.reflect.InvocationTargetException;

import me.fzzyhmstrs.amethyst_core.compat.spell_power.SpChecker;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes Amethyst Core's Spell Power school attribute and haste lookups to the
 * Spell Power 1.6 API through reflection. For the listed schools the owned
 * attribute of the Spell Power school is returned; all other requests retain
 * Amethyst's original behaviour.
 */
@Mixin(targets = "me.fzzyhmstrs.amethyst_core.compat.spell_power.SpCompat", remap = false)
public abstract class SpCompatMixin {
	/**
	 * The enum constant's name selects a public static field of the same name in SpellSchools.
	 * setReturnValue cancels the original method, so Amethyst's body is skipped for these six
	 * names.
	 */
	@Inject(method = "getAttributeFromEnum", at = @At("HEAD"), cancellable = true, remap = false)
	private void evlatec$fixSchoolAttribute(SpChecker.Power spellName, CallbackInfoReturnable<Object> cir) {
		String name = spellName.name();
		switch (name) {
			case "ARCANE", "FIRE", "FROST", "HEALING", "LIGHTNING", "SOUL" -> {
				try {
					Class<?> spellSchools = Class.forName("net.spell_power.api.SpellSchools");
					Object school = spellSchools.getField(name).get(null);
					Object attribute = school.getClass().getMethod("ownedAttribute").invoke(school);
					// A null owned attribute is treated as a failure rather than being returned as
					// the result.
					if (attribute == null) {
						throw new IllegalStateException("Spell Power school " + name + " has no owned attribute");
					}
					cir.setReturnValue(attribute);
				} catch (ReflectiveOperationException exception) {
					throw new IllegalStateException(
							"Amethyst Core / Spell Power 1.6 compatibility failed for " + name,
							unwrap(exception));
				}
			}
			default -> {
				// Other values keep Amethyst's original behaviour.
			}
		}
	}

	@Inject(method = "getHaste", at = @At("HEAD"), cancellable = true, remap = false)
	private void evlatec$fixHaste(class_1309 entity, class_1799 stack,
								  CallbackInfoReturnable<Double> cir) {
		try {
			Class<?> schoolInterface = Class.forName("net.spell_power.api.SpellSchool");
			Class<?> spellSchools = Class.forName("net.spell_power.api.SpellSchools");
			Class<?> spellPower = Class.forName("net.spell_power.api.SpellPower");
			// The GENERIC school is always used, so the result depends only on the entity and
			// never on the stack argument.
			Object generic = spellSchools.getField("GENERIC").get(null);
			Object haste = spellPower.getMethod("getHaste", class_1309.class, schoolInterface)
					.invoke(null, entity, generic);
			// A boxed result of any numeric type is converted to double to fit the Double return
			// value.
			cir.setReturnValue(((Number) haste).doubleValue());
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException(
					"Amethyst Core / Spell Power 1.6 haste compatibility failed",
					unwrap(exception));
		}
	}

	/**
	 * InvocationTargetException wraps whatever the invoked method threw. Returning its cause
	 * reports that real exception, and the original exception is returned when there is no cause.
	 */
	private static Throwable unwrap(ReflectiveOperationException exception) {
		if (exception instanceof InvocationTargetException invocationTarget
				&& invocationTarget.getCause() != null) {
			return invocationTarget.getCause();
		}
		return exception;
	}
}
