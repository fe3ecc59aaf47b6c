// Stand-in for Minecraft's identifier, under its intermediary name (not Minecraft's code).
package net.minecraft;

/**
 * No character check here, unlike Minecraft, which rejects invalid identifiers.
 */
public record class_2960(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
