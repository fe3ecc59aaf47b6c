/*
 * Runs while Mixin configs are being loaded and, only on one exact client mod combination, deletes
 * one entry from Cosmetica's registered client mixin list before Mixin prepares that config.
 * onLoad does all the work: isExactAffectedClient gates it, findConfigs gathers config objects by
 * reflection, and a chain of guards calls warn and returns on any mismatch. The enabled flag is
 * set only after the removal succeeds. shouldApplyMixin returns that flag for every mixin in this
 * plugin's own config, so those mixins apply only once the Cosmetica entry is gone. Any throwable
 * raised during the patch is caught and reported, never rethrown.
 */
package me.garrenor.alloweditingplayerdata.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Removes only Cosmetica's {@code KeyMappingMixin} entry from its client
 * mixin list before that config is prepared, and only in the exact affected
 * client stack. When that succeeds, the SNIPE tail shim is enabled. No
 * Cosmetica method is rewritten; Cosmetica's config is located by reflection.
 */
public final class CosmeticaEarlyConfigPlugin implements IMixinConfigPlugin {
	/**
	 * Compared exactly against each candidate's getName result, and exactly one candidate must
	 * match.
	 */
	private static final String CONFIG_NAME = "cosmetica-fabric.mixins.json";
	/**
	 * Compared after one trailing dot is stripped from the config's mixinPackage field, so the
	 * value passes with or without a final dot.
	 */
	private static final String MIXIN_PACKAGE = "cc.cosmetica.cosmetica.fabric.mixin";
	/**
	 * Matched by string equality against the client list elements, so it must be spelled exactly
	 * as it appears there.
	 */
	private static final String DISABLED_ENTRY = "KeyMappingMixin";

	/**
	 * Stays false unless onLoad removes the entry. A skipped or failed patch therefore turns off
	 * all of this plugin's mixins.
	 */
	private boolean enabled;

	@Override
	public void onLoad(String mixinPackage) {
		// A wrong environment or version returns without logging anything and leaves enabled
		// false.
		if (!isExactAffectedClient()) {
			return;
		}

		try {
			List<Object> candidates = findConfigs();
			Object cosmeticaConfig = null;
			int matches = 0;

			// Counts every match instead of stopping at the first one, so duplicates are detected.
			// With two matches the last one is kept, but the count check below rejects it.
			for (Object config : candidates) {
				if (!CONFIG_NAME.equals(configName(config))) {
					continue;
				}
				cosmeticaConfig = config;
				matches++;
			}

			// Zero matches means no config with that name was found. More than one is ambiguous.
			// In both cases nothing is modified.
			if (matches != 1) {
				warn("expected 1 Cosmetica config, found " + matches);
				return;
			}

			// The list is only edited before preparation. A missing prepared field reads as null,
			// which is not TRUE, so it does not block the patch.
			if (Boolean.TRUE.equals(readField(cosmeticaConfig, "prepared"))) {
				warn("Cosmetica mixin config was already prepared; patch not applied");
				return;
			}

			// A null value becomes the string "null" through String.valueOf, so it fails the
			// comparison instead of throwing.
			Object packageValue = readField(cosmeticaConfig, "mixinPackage");
			if (!MIXIN_PACKAGE.equals(String.valueOf(packageValue).replaceAll("\\.$", ""))) {
				warn("unexpected Cosmetica mixin package: " + packageValue);
				return;
			}

			// readField returns null when no class in the hierarchy declares this field, and null
			// fails the instanceof test.
			Object mixinsObject = readField(cosmeticaConfig, "mixinClassesClient");
			if (!(mixinsObject instanceof List<?> uncheckedMixins)) {
				warn("Cosmetica client mixin list not available");
				return;
			}

			// The elements are only compared with equals and removed, so the unchecked cast is
			// never exercised on an element here.
			@SuppressWarnings("unchecked")
			List<String> clientMixins = (List<String>) uncheckedMixins;
			// Absence is reported separately from removal. If remove then throws, as an
			// unmodifiable list would, the catch below reports it.
			if (!clientMixins.contains(DISABLED_ENTRY)) {
				warn("conflicting redirect not present in Cosmetica config");
				return;
			}
			// remove(Object) deletes only the first equal element, so a duplicated entry leaves
			// one copy in the list.
			if (!clientMixins.remove(DISABLED_ENTRY)) {
				warn("could not remove competing redirect");
				return;
			}

			// This assignment is the only place that enables this plugin's mixins.
			enabled = true;
			System.out.println("[DarkUnbug 1.0.5-beta.1] Early Cosmetica/Spell Engine bridge active: "
					+ "Cosmetica's single conflicting redirect disabled; SNIPE tail shim enabled");
		} catch (Throwable cause) {
			warn("early Mixin configuration patch failed: "
					+ cause.getClass().getSimpleName() + ": " + cause.getMessage());
		}
	}

	/**
	 * Collects configs from two places. The items from Mixins.getConfigs() wrap a config that is
	 * reached through getConfig. The active transformer's processor holds config objects directly
	 * in pendingConfigs and configs. Objects already collected are not added again.
	 */
	private static List<Object> findConfigs() throws Exception {
		ArrayList<Object> configs = new ArrayList<>();

		Class<?> mixins = Class.forName("org.spongepowered.asm.mixin.Mixins");
		Object official = mixins.getMethod("getConfigs").invoke(null);
		// true: each item here is a wrapper, and its public getConfig() returns the config object.
		addConfigs(configs, official, true);

		Class<?> environmentClass = Class.forName("org.spongepowered.asm.mixin.MixinEnvironment");
		Object environment = environmentClass.getMethod("getCurrentEnvironment").invoke(null);
		// With no environment, transformer or processor, the processor sources are skipped and
		// only the configs from Mixins are returned.
		if (environment != null) {
			// Also collect the pending and active configs held by the
			// active transformer's processor.
			Object transformer = environmentClass.getMethod("getActiveTransformer")
					.invoke(environment);
			if (transformer != null) {
				Object processor = readField(transformer, "processor");
				if (processor != null) {
					// Pending configs are collected first. An object that appears in both lists is
					// added only once.
					addConfigs(configs, readField(processor, "pendingConfigs"), false);
					addConfigs(configs, readField(processor, "configs"), false);
				}
			}
		}

		return configs;
	}

	/**
	 * Sources that are null or not Iterable are ignored. Null items and null getConfig results are
	 * skipped.
	 */
	private static void addConfigs(List<Object> accumulator, Object source, boolean needsGetConfig)
			throws Exception {
		if (!(source instanceof Iterable<?> iterable)) {
			return;
		}
		for (Object item : iterable) {
			if (item == null) {
				continue;
			}
			// getMethod finds only public methods, unlike findMethod, which also sees non-public
			// declared methods.
			Object config = needsGetConfig ? item.getClass().getMethod("getConfig").invoke(item) : item;
			if (config != null && !containsIdentity(accumulator, config)) {
				accumulator.add(config);
			}
		}
	}

	/**
	 * Compares with == rather than equals, so two distinct config objects that are equal by equals
	 * are both kept.
	 */
	private static boolean containsIdentity(Collection<Object> collection, Object value) {
		for (Object item : collection) {
			if (item == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If the class hierarchy has no no-argument getName, "" is returned, and that can never equal
	 * CONFIG_NAME.
	 */
	private static String configName(Object config) throws Exception {
		Method getName = findMethod(config.getClass(), "getName");
		if (getName == null) {
			return "";
		}
		// Allows a non-public getName found on the class or a superclass to be invoked.
		getName.setAccessible(true);
		return (String) getName.invoke(config);
	}

	/**
	 * Walks from the runtime class up through its superclasses and returns the first declared
	 * no-argument method with this name, or null. Interfaces are not searched.
	 */
	private static Method findMethod(Class<?> type, String name) {
		Class<?> cursor = type;
		while (cursor != null) {
			try {
				return cursor.getDeclaredMethod(name);
			} catch (NoSuchMethodException ignored) {
				cursor = cursor.getSuperclass();
			}
		}
		return null;
	}

	/**
	 * Uses the same superclass walk for fields. It returns null both for a null object and for a
	 * field declared nowhere in the chain, so callers cannot tell a missing field from a null
	 * value.
	 */
	private static Object readField(Object object, String name) throws Exception {
		if (object == null) {
			return null;
		}
		Class<?> cursor = object.getClass();
		while (cursor != null) {
			try {
				Field field = cursor.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException ignored) {
				cursor = cursor.getSuperclass();
			}
		}
		return null;
	}

	/**
	 * Reaches Fabric Loader through reflection. A missing class or method ends in false through
	 * the catch. Requires a client environment and exact version strings for all three mods.
	 */
	private static boolean isExactAffectedClient() {
		try {
			Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
			Object loader = loaderClass.getMethod("getInstance").invoke(null);
			// The enum value is compared by its string form, so only an environment named CLIENT
			// passes.
			String environment = String.valueOf(loaderClass.getMethod("getEnvironmentType").invoke(loader));
			if (!"CLIENT".equals(environment)) {
				return false;
			}
			return "1.20.1".equals(version(loaderClass, loader, "minecraft"))
					&& "1.10.10+1.20.1".equals(version(loaderClass, loader, "spell_engine"))
					&& "2.0.1-1.20.1".equals(version(loaderClass, loader, "cosmetica"));
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return false;
		}
	}

	/**
	 * A mod that is not loaded yields "", which fails every exact version comparison above.
	 */
	private static String version(Class<?> loaderClass, Object loader, String modId)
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

	/**
	 * Writes to standard error. Every exit after the client check that skips the patch reports its
	 * reason through this method.
	 */
	private static void warn(String reason) {
		System.err.println("[DarkUnbug 1.0.5-beta.1] Cosmetica bridge NOT active: " + reason);
	}

	@Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return enabled; }
	@Override public String getRefMapperConfig() { return null; }
	@Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
	@Override public List<String> getMixins() { return null; }
	@Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
	@Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
