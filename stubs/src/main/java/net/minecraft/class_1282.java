// Stand-in for Minecraft's damage source, under its intermediary name (not Minecraft's code).
package net.minecraft;

public class class_1282 {
    private final class_1309 attacker;
    private final class_1309 source;

    public class_1282(class_1309 attacker, class_1309 source) {
        this.attacker = attacker;
        this.source = source;
    }

    /** The entity to blame. */
    public class_1309 method_5529() {
        return attacker;
    }

    /** The entity that dealt the damage directly. */
    public class_1309 method_5526() {
        return source;
    }
}
