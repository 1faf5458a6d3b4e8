// Stand-in for Minecraft 1.7.10: one part of an entity model (a head, an ear, a body); nothing renders.
package net.minecraft.client.model;

public class ModelRenderer {
}
