// Stand-in for Minecraft's key binding, under its intermediary name (not Minecraft's code).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    /** Key code to binding. */
    private static final Map<class_3675.class_306, class_304> field_1658 = new HashMap<>();

    /** The bound key. */
    private class_3675.class_306 field_1655;

    public class_304(class_3675.class_306 key) {
        field_1655 = key;
        ALL.add(this);
        field_1658.put(key, this);
    }

    /** Binds another key; the map follows at the next {@link #method_1426()}. */
    public void method_1422(class_3675.class_306 key) {
        field_1655 = key;
    }

    /** Rebuilds the key-code map from every binding's bound key. */
    public static void method_1426() {
        field_1658.clear();
        for (class_304 binding : ALL) {
            field_1658.put(binding.field_1655, binding);
        }
    }
}
