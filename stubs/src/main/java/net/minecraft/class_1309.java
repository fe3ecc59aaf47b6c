// Stand-in for Minecraft's living entity, under its intermediary name (not Minecraft's code).
package net.minecraft;

public class class_1309 {
    private float health;

    public class_1309(float health) {
        this.health = health;
    }

    public float method_6032() {
        return health;
    }

    /** Takes the damage off the health; answers whether the hit landed, which here every hit does. */
    public boolean method_5643(class_1282 source, float amount) {
        // Health can fall below zero here; Minecraft clamps it at zero.
        health -= amount;
        return true;
    }
}
