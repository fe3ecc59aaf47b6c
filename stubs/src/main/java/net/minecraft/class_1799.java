// Stand-in for Minecraft's item stack, under its intermediary name (not Minecraft's code).
package net.minecraft;

public class class_1799 {
}
