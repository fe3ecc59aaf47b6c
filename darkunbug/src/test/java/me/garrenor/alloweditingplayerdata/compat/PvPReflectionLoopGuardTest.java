/*
 * Checks that a player hitting another player stops after the damage is reflected once each way,
 * and that other hits still land when nested. Each test runs Probe on the server side in a
 * separate JVM and searches its output. With More RPG Classes 2.7.1+1.20.1 the same hit is
 * expected to overflow the stack. Probe prints the hit result with both players' health, then four
 * hits made inside two frames of a method named after the reflection handler.
 */
package me.garrenor.alloweditingplayerdata.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.junit.jupiter.api.Test;

class PvPReflectionLoopGuardTest {
    @Test
    void playerHittingPlayerEndsAfterOneReflectionEachWay() throws Exception {
        String output = StandInLoader.start(StandInLoader.STUB_MODS, "server", Probe.class);
        // Both players start at 20 and the hit is 1.0, so 19.0 each means the target took the hit
        // and the attacker took one reflected 1.0.
        assertTrue(output.contains("hit: true, target 19.0, attacker 19.0"), output);
    }

    @Test
    void otherMoreRpgVersionStillOverflows() throws Exception {
        String output = StandInLoader.start(StandInLoader.mods("minecraft=1.20.1", "more_rpg_classes=2.7.1+1.20.1"), "server", Probe.class);
        assertTrue(output.contains("hit: StackOverflowError"), output);
    }

    @Test
    void guardLetsThroughEveryOtherHitEvenWhenNestedTwice() throws Exception {
        String output = StandInLoader.start(StandInLoader.STUB_MODS, "server", Probe.class);
        assertTrue(output.contains("nested twice: player false, mob attacker true, other direct source true, no damage true"), output);
    }

    /** One player hits another; then hits inside two frames named like More RPG Classes' merged reflection handler. */
    public static final class Probe {
        public static void main(String[] args) {
            class_1657 target = new class_1657(20.0F);
            class_1657 attacker = new class_1657(20.0F);
            class_1309 mob = new class_1309(20.0F);
            String hit = hit(target, new class_1282(attacker, attacker), 1.0F);
            System.out.println("hit: " + hit + ", target " + target.method_6032() + ", attacker " + attacker.method_6032());
            System.out.println("nested twice: player " + more_rpg_classes$damageReflect$damage(0, target, new class_1282(attacker, attacker), 1.0F)
                    + ", mob attacker " + more_rpg_classes$damageReflect$damage(0, target, new class_1282(mob, mob), 1.0F)
                    + ", other direct source " + more_rpg_classes$damageReflect$damage(0, target, new class_1282(attacker, mob), 1.0F)
                    + ", no damage " + more_rpg_classes$damageReflect$damage(0, target, new class_1282(attacker, attacker), 0.0F));
        }

        private static String more_rpg_classes$damageReflect$damage(int depth, class_1309 target, class_1282 source, float amount) {
            // Depth 0 calls itself at depth 1, which calls hit, so each hit runs under two frames
            // of this method.
            return depth == 1 ? hit(target, source, amount) : more_rpg_classes$damageReflect$damage(depth + 1, target, source, amount);
        }

        private static String hit(class_1309 target, class_1282 source, float amount) {
            try {
                return String.valueOf(target.method_5643(source, amount));
            } catch (StackOverflowError error) {
                return "StackOverflowError";
            }
        }
    }
}
