// Stand-in for Cosmetica's key bindings (not Cosmetica's code), written from what DarkUnbug calls.
package cc.cosmetica.cosmetica;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class Keybinds {
    /** Key to binding, for the bindings that Cosmetica handles itself. */
    public static final Map<class_3675.class_306, class_304> SPECIAL_MAP = new HashMap<>();
    public static final class_304 SNIPE = new class_304(new class_3675.class_306(301));

    private Keybinds() {}
}
