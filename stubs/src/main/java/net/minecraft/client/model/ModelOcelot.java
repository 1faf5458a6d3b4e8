// Stand-in for Minecraft 1.7.10: the ocelot model; only the part the mod's accessor reads (ocelotHead).
package net.minecraft.client.model;

public class ModelOcelot {
    private ModelRenderer ocelotHead = new ModelRenderer();
}
