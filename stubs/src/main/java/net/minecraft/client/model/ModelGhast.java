// Stand-in for Minecraft 1.7.10: the ghast model; only the part the mod's accessor reads (body).
package net.minecraft.client.model;

public class ModelGhast {
    private ModelRenderer body = new ModelRenderer();
}
