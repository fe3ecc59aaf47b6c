// Stand-in for an Origins layer (not Origins' code): which entity has which origin in it.
package io.github.apace100.origins.origin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

public class OriginLayer {
    private final Map<class_1309, class_2960> origins = new HashMap<>();

    public void setOrigin(class_1309 entity, class_2960 origin) {
        origins.put(entity, origin);
    }

    public boolean hasOrigin(class_1309 entity) {
        return origins.containsKey(entity);
    }
}
