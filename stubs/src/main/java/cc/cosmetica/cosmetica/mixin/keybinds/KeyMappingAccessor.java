// Stand-in for Cosmetica's key binding accessor (not Cosmetica's code), written from what DarkUnbug calls.
package cc.cosmetica.cosmetica.mixin.keybinds;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = class_304.class, remap = false)
public interface KeyMappingAccessor {
    @Accessor(value = "field_1655", remap = false)
    class_3675.class_306 cosmetica$getKey();
}
