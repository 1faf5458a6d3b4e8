// Stand-in for Minecraft 1.7.10: one textured face of a model box; nothing renders.
package net.minecraft.client.model;

public class TexturedQuad {
}
