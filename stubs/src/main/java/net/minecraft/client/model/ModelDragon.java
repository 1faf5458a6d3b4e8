// Stand-in for Minecraft 1.7.10: the ender dragon model; only the part the mod's accessor reads (head).
package net.minecraft.client.model;

public class ModelDragon {
    private ModelRenderer head = new ModelRenderer();
}
