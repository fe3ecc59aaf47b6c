// Stand-in for Cosmetica's key binding redirect (not Cosmetica's code): when the key-code map is
// rebuilt, SNIPE goes into Cosmetica's SPECIAL_MAP instead of the vanilla map.
package cc.cosmetica.cosmetica.fabric.mixin;

import cc.cosmetica.cosmetica.Keybinds;

import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = class_304.class, remap = false)
public abstract class KeyMappingMixin {
    @Redirect(method = "method_1426", remap = false,
            at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"))
    private static Object cosmetica$putSpecial(Map<Object, Object> map, Object key, Object binding) {
        if (binding == Keybinds.SNIPE) {
            return Keybinds.SPECIAL_MAP.put((class_3675.class_306) key, Keybinds.SNIPE);
        }
        return map.put(key, binding);
    }
}
