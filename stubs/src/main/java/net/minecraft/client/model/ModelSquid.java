// Stand-in for Minecraft 1.7.10: the squid model; only the part the mod's accessor reads (squidBody).
package net.minecraft.client.model;

public class ModelSquid {
    private ModelRenderer squidBody = new ModelRenderer();
}
