// Stand-in for Spell Power 1.6's schools (not Spell Power's code), written from what DarkUnbug calls.
package net.spell_power.api;

public final class SpellSchools {
    public static final SpellSchool ARCANE = new SpellSchool("arcane");
    public static final SpellSchool FIRE = new SpellSchool("fire");
    public static final SpellSchool FROST = new SpellSchool("frost");
    public static final SpellSchool HEALING = new SpellSchool("healing");
    public static final SpellSchool LIGHTNING = new SpellSchool("lightning");
    public static final SpellSchool SOUL = new SpellSchool("soul");
    public static final SpellSchool GENERIC = new SpellSchool("generic");

    private SpellSchools() {}
}
