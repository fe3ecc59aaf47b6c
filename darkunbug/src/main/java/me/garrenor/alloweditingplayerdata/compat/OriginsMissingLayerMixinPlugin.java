/*
 * Turns the Origins missing-layer mixins in its config on or off as a single unit, based on one
 * check run in onLoad. That check requires Minecraft and Origins to be loaded, a client
 * environment, and the exact versions 1.20.1 and 1.10.0. Any mismatch or reflective failure leaves
 * active false, and shouldApplyMixin returns active for every mixin.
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
 * Enables the Origins missing-layer guard only on a client running
 * Minecraft 1.20.1 with Origins 1.10.0.
 */
public final class OriginsMissingLayerMixinPlugin implements IMixinConfigPlugin {
	/**
	 * False by default, so all of this config's mixins stay off whenever onLoad returns early.
	 */
	private boolean active;

	@Override
	public void onLoad(String mixinPackage) {
		active = detectAffectedInstall();
		if (active) {
			System.out.println("[DarkUnbug Origins test] Enabling Origins 1.10.0 missing-layer crash guard (client-only)");
		}
	}

	private static boolean detectAffectedInstall() {
		try {
			Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
			Object loader = loaderClass.getMethod("getInstance").invoke(null);
			Method isModLoaded = loaderClass.getMethod("isModLoaded", String.class);
			// The loaded-mod checks run before the environment check, so a missing mod skips the
			// patch without logging anything.
			if (!Boolean.TRUE.equals(isModLoaded.invoke(loader, "minecraft"))
					|| !Boolean.TRUE.equals(isModLoaded.invoke(loader, "origins"))) {
				return false;
			}
			String environment = String.valueOf(loaderClass.getMethod("getEnvironmentType").invoke(loader));
			// On a server the environment string is not CLIENT, so the guard is never enabled
			// there.
			if (!"CLIENT".equals(environment)) {
				return false;
			}
			String minecraft = versionOf(loaderClass, loader, "minecraft");
			String origins = versionOf(loaderClass, loader, "origins");
			// Exact equality only: a version such as 1.10.0+1.20.1 is rejected, because no suffix
			// is allowed here.
			return "1.20.1".equals(minecraft) && "1.10.0".equals(origins);
		} catch (ReflectiveOperationException | LinkageError exception) {
			System.err.println("[DarkUnbug Origins test] Skipping Origins patch: "
					+ exception.getClass().getSimpleName());
			return false;
		}
	}

	/**
	 * Follows ModContainer to ModMetadata to Version and returns the friendly string. A mod with
	 * no container yields "", which fails the exact comparison.
	 */
	private static String versionOf(Class<?> loaderClass, Object loader, String modId)
			throws ReflectiveOperationException {
		Optional<?> container = (Optional<?>) loaderClass
				.getMethod("getModContainer", String.class)
				.invoke(loader, modId);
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
	@Override public void preApply(String targetClassName, ClassNode targetClass,
								   String mixinClassName, IMixinInfo mixinInfo) {}
	@Override public void postApply(String targetClassName, ClassNode targetClass,
									String mixinClassName, IMixinInfo mixinInfo) {}
}
