// Stand-in for Minecraft's player, under its intermediary name (not Minecraft's code).
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1657(float health) {
        super(health);
    }
}
