// Stand-in for Minecraft 1.7.10: the item renderer; only its z level is read and set (nothing renders).
package net.minecraft.client.renderer.entity;

public class RenderItem {
    public float field_77023_b;
}
