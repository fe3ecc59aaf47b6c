// Stand-in for Spell Power 1.6's school (not Spell Power's code), written from what DarkUnbug calls.
package net.spell_power.api;

public class SpellSchool {
    private final Object attribute;

    public SpellSchool(String id) {
        attribute = "spell_power:" + id;
    }

    public Object ownedAttribute() {
        return attribute;
    }
}
