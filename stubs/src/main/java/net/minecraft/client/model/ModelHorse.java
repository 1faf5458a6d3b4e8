// Stand-in for Minecraft 1.7.10: the horse model; only the parts the mod's accessor reads (head, ears, neck, mane).
package net.minecraft.client.model;

public class ModelHorse {
    private ModelRenderer head = new ModelRenderer();
    private ModelRenderer horseLeftEar = new ModelRenderer();
    private ModelRenderer horseRightEar = new ModelRenderer();
    private ModelRenderer neck = new ModelRenderer();
    private ModelRenderer mane = new ModelRenderer();
}
