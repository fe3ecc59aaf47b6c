// Stand-in for Amethyst Core's Spell Power check (not Amethyst's code), written from what DarkUnbug calls.
package me.fzzyhmstrs.amethyst_core.compat.spell_power;

public final class SpChecker {
    private SpChecker() {}

    public enum Power { ARCANE, FIRE, FROST, HEALING, LIGHTNING, SOUL, CRITICAL_CHANCE }
}
