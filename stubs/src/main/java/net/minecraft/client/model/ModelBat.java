// Stand-in for Minecraft 1.7.10: the bat model; only the part the mod's accessor reads (batHead).
package net.minecraft.client.model;

public class ModelBat {
    private ModelRenderer batHead = new ModelRenderer();
}
