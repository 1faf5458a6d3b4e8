// Stand-in for Minecraft 1.7.10: the blaze model; only the part the mod's accessor reads (blazeHead).
package net.minecraft.client.model;

public class ModelBlaze {
    private ModelRenderer blazeHead = new ModelRenderer();
}
