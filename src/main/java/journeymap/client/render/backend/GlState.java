package journeymap.client.render.backend;

/**
 * The GL state switches the mod changes, in one place per backend.
 */
public interface GlState {

    /**
     * RenderWrapper sends its blend, depth, cull, texture and line switches here.
     */
    void enableBlend();

    void disableBlend();

    void defaultBlendFunc();

    void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha);

    void setColor(float red, float green, float blue, float alpha);

    void enableDepthTest();

    void disableDepthTest();

    void depthMask(boolean depthMask);

    void enableCull();

    void disableCull();

    void enableTexture();

    void disableTexture();

    void lineWidth(float width);

    /**
     * Selects the texture unit for later binds.
     */
    void activeTexture(int texture);

    void bindTexture(int textureId);

    void setShaderTexture(int index, int textureId);

    void texParameter(int target, int pname, int param);

    /**
     * Bits as taken by GL clear.
     */
    void clear(int bits);

    /**
     * Binds the map colour filter program for the style; "default" or null binds none.
     */
    void bindMapFilter(String filterId);

    /**
     * Undoes bindMapFilter.
     */
    void unbindMapFilter();
}
