// Stand-in for Minecraft 1.7.10: a box of a model part, made of its six faces.
package net.minecraft.client.model;

public class ModelBox {
    /** The six faces, read through the mod's ModelPartCubeAccessor. */
    private TexturedQuad[] quadList = new TexturedQuad[6];

    public ModelBox() {
        for (int i = 0; i < quadList.length; i++) {
            quadList[i] = new TexturedQuad();
        }
    }
}
