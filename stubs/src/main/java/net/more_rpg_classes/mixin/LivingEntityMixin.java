// Stand-in for More RPG Classes' damage reflection (not its code): a player hurt by a player
// hurts the attacker back through the attacker's own damage method.
package net.more_rpg_classes.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_1309.class, remap = false)
public abstract class LivingEntityMixin {
    @Inject(method = "method_5643", at = @At("RETURN"), remap = false)
    private void damageReflect$damage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        if (amount > 0.0F && self instanceof class_1657 && source.method_5529() instanceof class_1657 attacker) {
            attacker.method_5643(new class_1282(self, self), amount);
        }
    }
}
