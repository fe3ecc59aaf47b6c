// Stand-in for Amethyst Core's Spell Power bridge (not Amethyst's code), with Amethyst's own plain answers.
package me.fzzyhmstrs.amethyst_core.compat.spell_power;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

public class SpCompat {
    public Object getAttributeFromEnum(SpChecker.Power power) {
        return "amethyst_core:" + power.name().toLowerCase();
    }

    public double getHaste(class_1309 entity, class_1799 stack) {
        return 1.0;
    }
}
