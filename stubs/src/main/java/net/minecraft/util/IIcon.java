// Stand-in for Minecraft 1.7.10: an icon (a texture's place in an atlas).
package net.minecraft.util;

/**
 * No methods, unlike Minecraft's IIcon.
 */
public interface IIcon {
}
