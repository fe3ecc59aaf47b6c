// Stand-in for Fabric Loader's API (not Fabric's code), answered by the stand-in launcher.
package net.fabricmc.loader.api;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.Launcher;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Launcher.instance();
    }

    EnvType getEnvironmentType();

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);
}
