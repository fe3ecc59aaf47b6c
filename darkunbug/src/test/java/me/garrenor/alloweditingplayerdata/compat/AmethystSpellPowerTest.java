/*
 * Checks which answers Amethyst Core's SpCompat gives for spell attributes and haste, depending on
 * the installed spell_power version. Each test builds a mods folder with the given versions and
 * starts the game in a separate JVM through StandInLoader. It runs Probe as the client's main
 * class and searches the combined output for expected lines. Probe prints one line of attribute
 * answers, then one line of haste values, each followed by SpellPower's own answer for comparison.
 */
package me.garrenor.alloweditingplayerdata.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.fzzyhmstrs.amethyst_core.compat.spell_power.SpChecker;
import me.fzzyhmstrs.amethyst_core.compat.spell_power.SpCompat;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.spell_power.api.SpellPower;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;

import org.junit.jupiter.api.Test;

class AmethystSpellPowerTest {
    /**
     * Every school answer comes from Spell Power except CRITICAL_CHANCE. That one stays SpCompat's
     * own answer, "amethyst_core:" plus the lowercased name, which is what Probe prints when an
     * answer is not Spell Power's.
     */
    private static final String SPELL_POWER_ANSWERS = "ARCANE=spell power, FIRE=spell power, FROST=spell power, "
            + "HEALING=spell power, LIGHTNING=spell power, SOUL=spell power, CRITICAL_CHANCE=amethyst_core:critical_chance";

    @Test
    void affectedInstallAnswersFromSpellPower() throws Exception {
        String output = StandInLoader.start(StandInLoader.mods("minecraft=1.20.1", "amethyst_core=1.5.0",
                "spell_power=1.6.2+1.20.1"), "client", Probe.class);
        assertTrue(output.contains(LoaderStartTest.AMETHYST), output);
        assertTrue(output.contains(SPELL_POWER_ANSWERS), output);
        assertTrue(output.contains("haste: 1.2 (spell power 1.2), 1.4 (spell power 1.4)"), output);
    }

    @Test
    void otherSpellPowerVersionKeepsAmethystAnswers() throws Exception {
        String output = StandInLoader.start(StandInLoader.mods("minecraft=1.20.1", "amethyst_core=1.5.0",
                "spell_power=1.7.0"), "client", Probe.class);
        assertFalse(output.contains("Enabling Amethyst"), output);
        assertTrue(output.contains("FIRE=amethyst_core:fire"), output);
        // With spell_power 1.7.0, SpCompat's own 1.0 stays for both entities while SpellPower
        // still answers 1.2 and 1.4, so the two values differ on each entity.
        assertTrue(output.contains("haste: 1.0 (spell power 1.2), 1.0 (spell power 1.4)"), output);
    }

    /** Asks Amethyst's SpCompat for each school's attribute and for the haste of two entities. */
    public static final class Probe {
        public static void main(String[] args) throws Exception {
            SpCompat compat = new SpCompat();
            StringBuilder answers = new StringBuilder();
            for (SpChecker.Power power : SpChecker.Power.values()) {
                Object answer = compat.getAttributeFromEnum(power);
                // The comparison uses identity, not equals: an answer counts as Spell Power's only
                // if it is the very attribute object owned by the SpellSchools field of the same
                // name. The && stops before the reflective field lookup for CRITICAL_CHANCE.
                boolean fromSpellPower = power != SpChecker.Power.CRITICAL_CHANCE
                        && answer == ((SpellSchool) SpellSchools.class.getField(power.name()).get(null)).ownedAttribute();
                answers.append(answers.length() == 0 ? "" : ", ").append(power).append('=')
                        .append(fromSpellPower ? "spell power" : answer);
            }
            System.out.println(answers);
            class_1309 weak = new class_1309(20.0F);
            class_1309 strong = new class_1309(40.0F);
            System.out.println("haste: " + compat.getHaste(weak, new class_1799())
                    + " (spell power " + SpellPower.getHaste(weak, SpellSchools.GENERIC) + "), "
                    + compat.getHaste(strong, new class_1799())
                    + " (spell power " + SpellPower.getHaste(strong, SpellSchools.GENERIC) + ")");
        }
    }
}
