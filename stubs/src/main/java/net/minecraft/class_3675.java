// Stand-in for Minecraft's input constants, under their intermediary names (not Minecraft's code).
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    /** A key, by its code. */
    public record class_306(int code) {}
}
