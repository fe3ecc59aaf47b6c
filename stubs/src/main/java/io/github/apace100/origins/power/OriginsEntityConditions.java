// Stand-in for Origins' entity conditions (not Origins' code), written from what DarkUnbug calls:
// each condition tests an entity against an identifier.
package io.github.apace100.origins.power;

import io.github.apace100.origins.origin.OriginLayer;
import io.github.apace100.origins.origin.OriginLayers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiPredicate;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

public final class OriginsEntityConditions {
    public static final Map<class_2960, BiPredicate<class_1309, class_2960>> CONDITIONS = new HashMap<>();

    private OriginsEntityConditions() {}

    public static void register() {
        CONDITIONS.put(new class_2960("origins", "alive"), (entity, unused) -> entity.method_6032() > 0.0F);
        CONDITIONS.put(new class_2960("origins", "has_origin"), (entity, layerId) -> {
            OriginLayer layer = OriginLayers.getLayer(layerId);
            return layer != null && layer.hasOrigin(entity);
        });
    }
}
