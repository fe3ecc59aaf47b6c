// Stand-in for Spell Power 1.6's API (not Spell Power's code), written from what DarkUnbug calls.
package net.spell_power.api;

import net.minecraft.class_1309;

public final class SpellPower {
    private SpellPower() {}

    /** Casting haste: here one hundredth more for each point of the entity's health. */
    public static double getHaste(class_1309 entity, SpellSchool school) {
        return 1.0 + entity.method_6032() / 100.0;
    }
}
