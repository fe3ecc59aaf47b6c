/*
 * Checks which mixins end up merged into the key binding class class_304, and where the SNIPE
 * binding's keys land after a rebind. It covers the install in STUB_MODS and one with another
 * Cosmetica version. Both tests run Probe as the client's main class in a separate JVM and search
 * its output. Probe reads the @MixinMerged annotations that Mixin leaves on merged methods. It
 * then rebuilds the key map, rebinds SNIPE from 301 to 302 and rebuilds again, printing SNIPE's
 * keys in Cosmetica's SPECIAL_MAP and in class_304's private map.
 */
package me.garrenor.alloweditingplayerdata.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.cosmetica.cosmetica.Keybinds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class CosmeticaBridgeTest {
    @Test
    void affectedClientDropsCosmeticaRedirectAndShimKeepsSnipeOnItsNewKeyOnly() throws Exception {
        String output = StandInLoader.start(StandInLoader.STUB_MODS, "client", Probe.class);
        assertTrue(output.contains("merged into class_304: [cc.cosmetica.cosmetica.mixin.keybinds.KeyMappingAccessor, "
                + "evlatec.compat.cosmetica.mixin.SnipeKeyBindingMixin]"), output);
        assertTrue(output.contains("SNIPE in SPECIAL_MAP: [302]; in the vanilla map: []"), output);
    }

    @Test
    void otherCosmeticaVersionKeepsCosmeticaRedirectWithoutTheShim() throws Exception {
        String output = StandInLoader.start(StandInLoader.mods("minecraft=1.20.1", "spell_engine=1.10.10+1.20.1",
                "cosmetica=2.0.2-1.20.1"), "client", Probe.class);
        assertTrue(output.contains("Cosmetica/Spell Engine bridge INACTIVE: version mismatch / mod absent "
                + "(minecraft=1.20.1, spell_engine=1.10.10+1.20.1, cosmetica=2.0.2-1.20.1)"), output);
        assertTrue(output.contains("merged into class_304: [cc.cosmetica.cosmetica.fabric.mixin.KeyMappingMixin, "
                + "cc.cosmetica.cosmetica.mixin.keybinds.KeyMappingAccessor]"), output);
        // Cosmetica's redirect puts SNIPE into SPECIAL_MAP on each rebuild, and nothing here
        // clears that map, so key 301 from the first rebuild stays next to 302.
        assertTrue(output.contains("SNIPE in SPECIAL_MAP: [301, 302]"), output);
    }

    /** Rebinds SNIPE from key 301 to key 302 and rebuilds the key-code map. */
    public static final class Probe {
        public static void main(String[] args) throws Exception {
            // TreeSet sorts and drops duplicates, so the printed list matches the expected text in
            // a fixed order.
            Set<String> merged = new TreeSet<>();
            for (Method method : class_304.class.getDeclaredMethods()) {
                if (method.isAnnotationPresent(MixinMerged.class)) {
                    merged.add(method.getAnnotation(MixinMerged.class).mixin());
                }
            }
            System.out.println("merged into class_304: " + merged);
            class_304 snipe = Keybinds.SNIPE;
            // Rebuilding once before the rebind sends key 301 through the rebuild path, so a
            // leftover 301 entry would show in the output.
            class_304.method_1426();
            snipe.method_1422(new class_3675.class_306(302));
            class_304.method_1426();
            Field vanilla = class_304.class.getDeclaredField("field_1658");
            vanilla.setAccessible(true);
            System.out.println("SNIPE in SPECIAL_MAP: " + snipeKeys(Keybinds.SPECIAL_MAP)
                    + "; in the vanilla map: " + snipeKeys((Map<?, ?>) vanilla.get(null)));
        }

        private static Set<Integer> snipeKeys(Map<?, ?> map) {
            Set<Integer> keys = new TreeSet<>();
            map.forEach((key, binding) -> {
                if (binding == Keybinds.SNIPE) {
                    keys.add(((class_3675.class_306) key).code());
                }
            });
            return keys;
        }
    }
}
