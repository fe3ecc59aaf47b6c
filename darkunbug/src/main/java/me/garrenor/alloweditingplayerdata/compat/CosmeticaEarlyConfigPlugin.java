/*
 * Removes one entry from another mod's Mixin config before that config is prepared, and reports
 * every outcome through BridgeDiagnostics. onLoad first checks the environment and exact versions,
 * then finds the Cosmetica config by reflection across Mixin's public and internal config
 * collections. It checks that the config is unprepared, has the expected package and lists
 * KeyMappingMixin, then removes that entry. Only after a successful removal does enabled become
 * true, which lets shouldApplyMixin admit this plugin's own mixins. Any exception is caught and
 * published as ERROR.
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

/** Removes Cosmetica's KeyMappingMixin from its unprepared Mixin config when the expected mod versions are installed. */
public final class CosmeticaEarlyConfigPlugin implements IMixinConfigPlugin {
    private static final String CONFIG_NAME = "cosmetica-fabric.mixins.json";
    private static final String TARGET_ENTRY = "KeyMappingMixin";
    private static final String TARGET_PACKAGE = "cc.cosmetica.cosmetica.fabric.mixin";
    /**
     * Read by shouldApplyMixin, which runs after onLoad; false leaves every mixin of this plugin's
     * config unapplied.
     */
    private boolean enabled;

    @Override
    public void onLoad(String mixinPackage) {
        String rejection;
        try {
            rejection = compatibilityMismatch();
        } catch (Throwable error) {
            BridgeDiagnostics.error("could not check installed mod versions: " + describe(error));
            return;
        }
        if (rejection != null) {
            BridgeDiagnostics.inactive(rejection);
            return;
        }

        try {
            List<Object> configs = findConfigs();
            Object target = null;
            int count = 0;
            for (Object config : configs) {
                if (CONFIG_NAME.equals(configName(config))) {
                    count++;
                    target = config;
                }
            }

            // Exactly one match is required: zero matches, or two distinct config objects with the
            // same name, stop without changes. The same object seen in several collections counts
            // once because findConfigs deduplicates by identity.
            if (count != 1) {
                BridgeDiagnostics.inactive("expected 1 Cosmetica config, found " + count);
                return;
            }
            // A missing or null prepared field counts as unprepared; only an explicit TRUE stops
            // the removal.
            if (Boolean.TRUE.equals(readField(target, "prepared"))) {
                BridgeDiagnostics.inactive("Cosmetica config was already prepared; redirect left intact");
                return;
            }

            Object packageValue = readField(target, "mixinPackage");
            // Strips a single trailing dot, so "cc.cosmetica.cosmetica.fabric.mixin." compares
            // equal; a null field becomes "null" and is rejected.
            String packageName = String.valueOf(packageValue).replaceAll("\\.$", "");
            if (!TARGET_PACKAGE.equals(packageName)) {
                BridgeDiagnostics.inactive("unexpected Cosmetica mixin package: " + packageValue);
                return;
            }

            Object mixins = readField(target, "mixinClassesClient");
            if (!(mixins instanceof List<?>)) {
                BridgeDiagnostics.inactive("Cosmetica client mixin list not available");
                return;
            }

            @SuppressWarnings("unchecked")
            List<Object> clientMixins = (List<Object>) mixins;
            if (!clientMixins.contains(TARGET_ENTRY)) {
                BridgeDiagnostics.inactive("Cosmetica redirect not found; no changes made");
                return;
            }
            // remove(Object) deletes the first equal entry; an unmodifiable list throws here and
            // is reported as ERROR by the outer catch.
            if (!clientMixins.remove(TARGET_ENTRY)) {
                BridgeDiagnostics.error("could not remove Cosmetica redirect");
                return;
            }

            enabled = true;
            BridgeDiagnostics.active("removed Cosmetica KeyMappingMixin from unprepared config; Spell Engine redirect retained; DarkUnbug SNIPE shim permitted");
        } catch (Throwable error) {
            BridgeDiagnostics.error("Mixin configuration inspection failed: " + describe(error));
        }
    }

    private static String describe(Throwable error) {
        String message = error.getMessage();
        return error.getClass().getSimpleName() + (message == null ? "" : " (" + message + ")");
    }

    /**
     * Collects configs from Mixins.getConfigs, whose items are unwrapped through getConfig, and
     * then from the active transformer's processor fields pendingConfigs and configs, which hold
     * configs directly. Any missing class or method throws. Missing fields, or a null environment,
     * transformer or processor, just contribute nothing.
     */
    private static List<Object> findConfigs() throws Exception {
        List<Object> configs = new ArrayList<>();
        Class<?> mixins = Class.forName("org.spongepowered.asm.mixin.Mixins");
        addConfigs(configs, mixins.getMethod("getConfigs").invoke(null), true);

        Class<?> environmentClass = Class.forName("org.spongepowered.asm.mixin.MixinEnvironment");
        Object environment = environmentClass.getMethod("getCurrentEnvironment").invoke(null);
        if (environment != null) {
            Object transformer = environmentClass.getMethod("getActiveTransformer").invoke(environment);
            if (transformer != null) {
                Object processor = readField(transformer, "processor");
                if (processor != null) {
                    addConfigs(configs, readField(processor, "pendingConfigs"), false);
                    addConfigs(configs, readField(processor, "configs"), false);
                }
            }
        }
        return configs;
    }

    private static void addConfigs(List<Object> configs, Object value, boolean wrapped) throws Exception {
        if (!(value instanceof Iterable<?> values)) return;
        for (Object item : values) {
            if (item == null) continue;
            Object config = wrapped ? item.getClass().getMethod("getConfig").invoke(item) : item;
            // Identity, not equals, decides duplicates, so one config reachable from several
            // collections is added once.
            if (config != null && !containsIdentity(configs, config)) configs.add(config);
        }
    }

    private static boolean containsIdentity(Collection<Object> values, Object candidate) {
        for (Object value : values) {
            if (value == candidate) return true;
        }
        return false;
    }

    private static String configName(Object config) throws Exception {
        Method method = findMethod(config.getClass(), "getName");
        // Configs without a no-arg getName get an empty name, which never matches CONFIG_NAME.
        if (method == null) return "";
        method.setAccessible(true);
        return (String) method.invoke(config);
    }

    /**
     * Searches declared methods up the superclass chain, so private and inherited ones are found;
     * interfaces are not searched and the first hit wins.
     */
    private static Method findMethod(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the first field with this name up the superclass chain. It returns null for a null
     * target or when no such field exists, which callers treat like an absent value.
     */
    private static Object readField(Object target, String name) throws Exception {
        if (target == null) return null;
        for (Class<?> current = target.getClass(); current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Returns null when the bridge should run, otherwise a reason string. For example, with
     * spell_engine absent the result is "version mismatch / mod absent (minecraft=1.20.1,
     * spell_engine=, cosmetica=2.0.1-1.20.1)".
     */
    private static String compatibilityMismatch() throws ReflectiveOperationException {
        Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
        Object loader = loaderClass.getMethod("getInstance").invoke(null);
        // The environment enum is compared through its string form, so any value other than CLIENT
        // is treated as a dedicated server.
        if (!"CLIENT".equals(String.valueOf(loaderClass.getMethod("getEnvironmentType").invoke(loader)))) {
            return "dedicated server: client-side compatibility bridge not needed";
        }

        String minecraft = version(loaderClass, loader, "minecraft");
        String spellEngine = version(loaderClass, loader, "spell_engine");
        String cosmetica = version(loaderClass, loader, "cosmetica");
        if ("1.20.1".equals(minecraft)
                && "1.10.10+1.20.1".equals(spellEngine)
                && "2.0.1-1.20.1".equals(cosmetica)) {
            return null;
        }
        return "version mismatch / mod absent (minecraft=" + minecraft
                + ", spell_engine=" + spellEngine
                + ", cosmetica=" + cosmetica + ")";
    }

    private static String version(Class<?> loaderClass, Object loader, String modid) throws ReflectiveOperationException {
        Optional<?> optional = (Optional<?>) loaderClass.getMethod("getModContainer", String.class).invoke(loader, modid);
        // An absent mod reports an empty version, which fails the exact comparisons above.
        if (optional.isEmpty()) return "";
        Object container = optional.get();
        Object metadata = Class.forName("net.fabricmc.loader.api.ModContainer").getMethod("getMetadata").invoke(container);
        Object version = Class.forName("net.fabricmc.loader.api.metadata.ModMetadata").getMethod("getVersion").invoke(metadata);
        return (String) Class.forName("net.fabricmc.loader.api.Version").getMethod("getFriendlyString").invoke(version);
    }

    @Override public String getRefMapperConfig() { return null; }
    @Override public boolean shouldApplyMixin(String target, String mixinClassName) { return enabled; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String target, ClassNode targetClass, String mixin, IMixinInfo mixinInfo) {}
    @Override public void postApply(String target, ClassNode targetClass, String mixin, IMixinInfo mixinInfo) {}
}
