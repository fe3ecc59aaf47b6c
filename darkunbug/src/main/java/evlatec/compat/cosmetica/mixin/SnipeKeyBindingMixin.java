package evlatec.compat.cosmetica.mixin;

import cc.cosmetica.cosmetica.Keybinds;
import cc.cosmetica.cosmetica.mixin.keybinds.KeyMappingAccessor;

import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After the key bindings are rebuilt by their key codes, restores Cosmetica's
 * SNIPE binding in Cosmetica's special map and removes it from the vanilla
 * key-code map so that only Cosmetica handles it.
 */
@Mixin(targets = "net.minecraft.class_304", remap = false)
public abstract class SnipeKeyBindingMixin {
	/**
	 * The key-code map that method_1426 refills. SNIPE is taken out of it after each refill.
	 */
	@Shadow(remap = false) @Final private static Map<Object, Object> field_1658;

	/**
	 * TAIL runs after the refill, so nothing later in method_1426 can put SNIPE back. require = 1
	 * makes loading fail if the target method is not found.
	 */
	@Inject(
			method = "method_1426",
			at = @At(value = "TAIL"),
			remap = false,
			require = 1
	)
	private static void darkunbug$restoreCosmeticaSnipe(CallbackInfo ci) {
		class_304 snipeKey = Keybinds.SNIPE;
		// Without a SNIPE binding or a key, both maps stay as rebuilt.
		if (snipeKey == null) {
			return;
		}

		class_3675.class_306 keyCode = ((KeyMappingAccessor) (Object) snipeKey).cosmetica$getKey();
		if (keyCode == null) {
			return;
		}

		// Drop stale entries that map another key to SNIPE before
		// restoring the current SNIPE -> keyCode relation.
		Keybinds.SPECIAL_MAP.entrySet().removeIf(entry ->
				entry.getValue() == snipeKey
						&& !entry.getKey().equals(keyCode));
		// Any other binding that SPECIAL_MAP held for this key is replaced.
		Keybinds.SPECIAL_MAP.put(keyCode, snipeKey);

		// SNIPE must not also be triggered through the vanilla key-code map.
		if (field_1658.get(keyCode) == snipeKey) {
			field_1658.remove(keyCode);
		}
	}
}
