// Stand-in for Fabric Loader's launcher (not Fabric's code; see README.md). Started as
//   java -cp … net.fabricmc.loader.impl.Launcher <mods folder> [main class [args…]]
// on the client side, or with -Dfabric.side=server on the server side. It reads the fabric.mod.json
// of the mods on the class path and in each folder of the mods folder, starts the real Mixin, registers
// every mod's mixin configs, calls the client entrypoints and runs the main class through GameClassLoader.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

public final class Launcher implements FabricLoader {
    private static Launcher instance;

    private final EnvType side;
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private Launcher(EnvType side) {
        this.side = side;
    }

    /** A mod read from its fabric.mod.json. */
    private record Mod(String id, String version, JsonObject json) implements ModContainer, ModMetadata, Version {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public Version getVersion() { return this; }
        @Override public String getFriendlyString() { return version; }
    }

    public static FabricLoader instance() {
        return instance;
    }

    public static void main(String[] args) throws Exception {
        instance = new Launcher("server".equals(System.getProperty("fabric.side")) ? EnvType.SERVER : EnvType.CLIENT);
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            instance.read(url.openStream());
        }
        // Only subfolders of the mods folder are read, each holding a loose fabric.mod.json; .jar
        // files there are skipped, whereas Fabric Loader loads mods from the jar files in its mods
        // folder.
        File[] folders = new File(args[0]).listFiles(File::isDirectory);
        Arrays.sort(folders);
        for (File folder : folders) {
            instance.read(new FileInputStream(new File(folder, "fabric.mod.json")));
        }
        List<String> names = new ArrayList<>();
        instance.mods.values().forEach(mod -> names.add(mod.id() + " " + mod.version()));
        System.out.println("[Fabric Loader stand-in] " + instance.side + " side, mods: " + String.join(", ", names));

        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(
                instance.side == EnvType.CLIENT ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Map<String, String> configMods = new HashMap<>();
        for (Mod mod : instance.mods.values()) {
            for (String config : strings(mod.json(), "mixins")) {
                configMods.put(config, mod.id());
                Mixins.addConfiguration(config);
            }
        }
        for (Config config : Mixins.getConfigs()) {
            config.getConfig().decorate(FabricUtil.KEY_MOD_ID, configMods.get(config.getName()));
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // Only the "client" entrypoints are called, and only on the client side; the "main" and
        // "server" entrypoints are never called, whereas Fabric Loader calls the "main"
        // entrypoints on both sides and the "server" entrypoints on a dedicated server.
        if (instance.side == EnvType.CLIENT) {
            for (Mod mod : instance.mods.values()) {
                for (String entrypoint : strings(mod.json().getAsJsonObject("entrypoints"), "client")) {
                    ((ClientModInitializer) Class.forName(entrypoint, true, GameClassLoader.INSTANCE)
                            .getConstructor().newInstance()).onInitializeClient();
                }
            }
        }
        if (args.length > 1) {
            Class.forName(args[1], true, GameClassLoader.INSTANCE).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
        }
    }

    private void read(InputStream in) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            String id = json.get("id").getAsString();
            mods.put(id, new Mod(id, json.get("version").getAsString(), json));
        }
    }

    private static List<String> strings(JsonObject json, String key) {
        List<String> values = new ArrayList<>();
        if (json != null && json.has(key)) {
            for (JsonElement element : json.getAsJsonArray(key)) {
                values.add(element.getAsString());
            }
        }
        return values;
    }

    @Override
    public EnvType getEnvironmentType() {
        return side;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
