// Stand-in for Origins' layer registry (not Origins' code), written from what DarkUnbug calls.
package io.github.apace100.origins.origin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class OriginLayers {
    private static final Map<class_2960, OriginLayer> LAYERS = new HashMap<>();

    private OriginLayers() {}

    public static void add(class_2960 id, OriginLayer layer) {
        LAYERS.put(id, layer);
    }

    public static OriginLayer getLayer(class_2960 id) {
        OriginLayer layer = LAYERS.get(id);
        if (layer == null) {
            throw new IllegalArgumentException("Could not get layer from id '" + id + "', as it doesn't exist!");
        }
        return layer;
    }

    public static int size() {
        return LAYERS.size();
    }
}
