/*
 * Decides while configs are loading whether the Amethyst/Spell Power compatibility mixins in its
 * config apply. onLoad computes active once from Fabric Loader through reflection.
 * shouldApplyMixin returns that same value for every mixin, so all of them apply or none do. A
 * reflective or linkage failure logs the exception type and leaves the mixins off.
 */
package me.garrenor.alloweditingplayerdata.compat;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Normal Mixin plugin deciding whether the optional Amethyst/Spell Power
 * compatibility class may be loaded. It is used only for the exact affected
 * compatibility combination.
 */
public final class AmethystSpellPowerMixinPlugin implements IMixinConfigPlugin {
	/**
	 * Written only in onLoad. Mixin calls onLoad before shouldApplyMixin, so every query sees the
	 * detected value.
	 */
	private boolean active;

	@Override
	public void onLoad(String mixinPackage) {
		active = detectAffectedInstall();
		if (active) {
			System.out.println("[DarkUnbug 1.0.2] Enabling Amethyst Core 1.5.0 / Spell Power 1.6.x compatibility Mixin");
		}
	}

	private static boolean detectAffectedInstall() {
		try {
			Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
			Object loader = loaderClass.getMethod("getInstance").invoke(null);
			Method isModLoaded = loaderClass.getMethod("isModLoaded", String.class);

			// All three mods must be loaded. Checking this first means versionOf is only reached
			// for mods that are present.
			for (String modId : new String[] {"amethyst_core", "spell_power", "minecraft"}) {
				if (!Boolean.TRUE.equals(isModLoaded.invoke(loader, modId))) {
					return false;
				}
			}

			String minecraft = versionOf(loaderClass, loader, "minecraft");
			String amethyst = versionOf(loaderClass, loader, "amethyst_core");
			String spellPower = versionOf(loaderClass, loader, "spell_power");
			// Amethyst must be 1.5.0, and Spell Power must be 1.6.0, 1.6.1 or 1.6.2, either
			// exactly or followed by a '+' suffix. For example, 1.6.1+1.20.1 passes, but 1.6.10
			// and 1.6.3 do not. Minecraft must match exactly.
			return minecraft.equals("1.20.1")
					&& (amethyst.equals("1.5.0") || amethyst.startsWith("1.5.0+"))
					&& (spellPower.equals("1.6.0") || spellPower.startsWith("1.6.0+")
					|| spellPower.equals("1.6.1") || spellPower.startsWith("1.6.1+")
					|| spellPower.equals("1.6.2") || spellPower.startsWith("1.6.2+"));
		} catch (ReflectiveOperationException | LinkageError exception) {
			System.err.println("[DarkUnbug] Skipping optional Amethyst Core compatibility mixin: "
					+ exception.getClass().getSimpleName());
			return false;
		}
	}

	/**
	 * Reads the friendly version string through ModContainer, ModMetadata and Version. A mod with
	 * no container yields "".
	 */
	private static String versionOf(Class<?> loaderClass, Object loader, String modId)
			throws ReflectiveOperationException {
		Optional<?> container = (Optional<?>) loaderClass
				.getMethod("getModContainer", String.class).invoke(loader, modId);
		if (container.isEmpty()) {
			return "";
		}
		Object metadata = Class.forName("net.fabricmc.loader.api.ModContainer")
				.getMethod("getMetadata").invoke(container.get());
		Object version = Class.forName("net.fabricmc.loader.api.metadata.ModMetadata")
				.getMethod("getVersion").invoke(metadata);
		return (String) Class.forName("net.fabricmc.loader.api.Version")
				.getMethod("getFriendlyString").invoke(version);
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		return active;
	}

	@Override public String getRefMapperConfig() { return null; }
	@Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
	@Override public List<String> getMixins() { return null; }
	@Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
	@Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
