/*
 * Builds the draw layers for the fixed-function renderer, each pairing a GL primitive mode with a
 * setup lambda that switches on the blend, depth, cull, texture and alpha state the layer needs,
 * and a clear lambda that switches it back. The lambdas capture their arguments and run later, so
 * building a layer touches no GL state. The caller must run setup before emitting vertices and
 * clear afterward. Most clear actions end with depth testing off, culling on and blending off,
 * which is the baseline the next setup starts from. Map and LOD tiles also bind a filter program
 * through the shared Mc17GlState.
 */
package journeymap.client.render.backend.mc17;

import journeymap.client.render.RenderWrapper;
import journeymap.client.render.backend.DrawLayer;
import journeymap.client.render.backend.DrawLayers;
import journeymap.common.helper.JMResourceLocation;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class Mc17DrawLayers implements DrawLayers {

    /**
     * Bound by beaconBeam through its resource location rather than a GL texture id.
     */
    private static final ResourceLocation WAYPOINT_DEFAULT_BEAM = new ResourceLocation("textures/entity/beacon_beam.png");
    /**
     * Used only by the map and LOD tile layers, to bind and unbind the filter program.
     */
    private final Mc17GlState gl;

    public Mc17DrawLayers(Mc17GlState gl) {
        this.gl = gl;
    }

    @Override
    public DrawLayer rectangle() {
        // Untextured filled quads, so only vertex colours show; clear turns texturing back on for
        // later layers.
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            RenderWrapper.disableTexture();
            translucentOn();
            depthLequalOn();
            RenderWrapper.disableCull();
        }, () -> {
            RenderWrapper.enableCull();
            RenderWrapper.disableDepthTest();
            translucentOff();
            RenderWrapper.enableTexture();
        });
    }

    @Override
    public DrawLayer gridLines() {
        return new Mc17DrawLayer(GL11.GL_LINES, () -> {
            RenderWrapper.disableTexture();
            translucentOn();
            depthLequalOn();
            RenderWrapper.disableCull();
            // Depth writes are off, so the lines are tested against depth without writing it, and
            // later layers at the same depth still pass the LEQUAL test.
            RenderWrapper.depthMask(false);
            RenderWrapper.lineWidth(1.0f);
        }, () -> {
            RenderWrapper.depthMask(true);
            RenderWrapper.enableCull();
            RenderWrapper.disableDepthTest();
            translucentOff();
            RenderWrapper.enableTexture();
        });
    }

    @Override
    public DrawLayer gridLines(String location) {
        // The location is parsed once when the layer is built, not on each draw; setup then binds
        // that texture.
        final ResourceLocation resourceLocation = JMResourceLocation.parse(location);
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(resourceLocation);
            RenderWrapper.enableBlend();
            RenderWrapper.blendFuncSeparate(770, 771, 1, 771);
            // setFilter and setWrapRepeat change the texture that is currently bound, so they must
            // follow the bind above.
            setFilter(9728);
            setWrapRepeat();
            depthLequalOn();
            RenderWrapper.disableCull();
            RenderWrapper.depthMask(false);
        }, () -> {
            RenderWrapper.depthMask(true);
            RenderWrapper.enableCull();
            RenderWrapper.disableDepthTest();
            // translucentOff also undoes the blend that setup enabled directly; texturing was
            // never turned off here, so it is not re-enabled.
            translucentOff();
        });
    }

    @Override
    public DrawLayer polygonStroke() {
        // Stroke and fill differ only in the primitive mode; both share the untextured state in
        // polygonUntextured.
        return polygonUntextured(GL11.GL_TRIANGLE_STRIP);
    }

    @Override
    public DrawLayer polygonWithoutTexture() {
        return polygonUntextured(GL11.GL_TRIANGLES);
    }

    @Override
    public DrawLayer icon(int textureId) {
        // icon and iconNoBlur differ only in the filter value written to both texture filter
        // parameters.
        return iconLayer(textureId, 9729);
    }

    @Override
    public DrawLayer iconNoBlur(int textureId) {
        return iconLayer(textureId, 9728);
    }

    @Override
    public DrawLayer iconUnmasked(int textureId) {
        // Unlike icon, this layer sets up no depth or alpha test and turns depth writes off, so it
        // draws over whatever is already there while depth testing stays off, as most clears leave
        // it.
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            bindTexture(textureId);
            setFilter(9729);
            setWrapRepeat();
            iconTransparencyOn();
            RenderWrapper.disableCull();
            RenderWrapper.depthMask(false);
        }, () -> {
            RenderWrapper.depthMask(true);
            RenderWrapper.enableCull();
            translucentOff();
        });
    }

    @Override
    public DrawLayer polygonWithTexture(int textureId) {
        // Uses the same filter value as iconNoBlur and the same blend as icons, with depth writes
        // off so overlapping polygons at equal depth all draw.
        return new Mc17DrawLayer(GL11.GL_TRIANGLES, () -> {
            bindTexture(textureId);
            iconTransparencyOn();
            setFilter(9728);
            setWrapRepeat();
            depthLequalOn();
            RenderWrapper.disableCull();
            RenderWrapper.depthMask(false);
        }, () -> {
            RenderWrapper.depthMask(true);
            RenderWrapper.enableCull();
            RenderWrapper.disableDepthTest();
            translucentOff();
        });
    }

    @Override
    public DrawLayer minimapCircleMask(int textureId) {
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            // Texturing is turned on so the alpha test has the mask texture's alpha to read.
            RenderWrapper.enableTexture();
            bindTexture(textureId);

            RenderWrapper.disableBlend();
            depthLequalOn();
            RenderWrapper.disableCull();
            // maskTexturingOn replaces the depth function just set and enables the alpha test;
            // maskClear restores LEQUAL afterward.
            maskTexturingOn();

            // Mask out everything but the chosen circular texture's alpha.
            RenderWrapper.colorMask(false, false, false, false);
        }, this::maskClear);
    }

    @Override
    public DrawLayer minimapRectangleMask() {
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            RenderWrapper.disableTexture();
            RenderWrapper.disableBlend();
            depthLequalOn();
            RenderWrapper.disableCull();
            maskTexturingOn();

            // Write depth only, no color
            RenderWrapper.colorMask(false, false, false, false);
        }, () -> {
            RenderWrapper.colorMask(true, true, true, true);
            // Restores colour writes and the depth function that maskTexturingOn replaced, before
            // any other drawing.
            RenderWrapper.depthFunc(GL11.GL_LEQUAL);
            RenderWrapper.disableAlphaTest();
            RenderWrapper.disableDepthTest();
            RenderWrapper.enableCull();
            // This mask turned texturing off, so unlike maskClear this clear turns it back on.
            RenderWrapper.enableTexture();
        });
    }

    @Override
    public DrawLayer mapTile(int textureId, String filterStyle) {
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            bindTexture(textureId);
            // The filter is bound after the texture, so Sampler0 already samples unit 0 holding
            // this tile; a null or "default" style binds nothing.
            gl.bindMapFilter(filterStyle);
            translucentOn();
            depthLequalOn();
            RenderWrapper.disableCull();
            RenderWrapper.depthMask(false);
        }, () -> {
            RenderWrapper.depthMask(true);
            RenderWrapper.enableCull();
            RenderWrapper.disableDepthTest();
            translucentOff();
            // Unbinding comes last, after the depth and blend state is restored.
            gl.unbindMapFilter();
        }, filterStyle);
    }

    @Override
    public DrawLayer lodTile(int textureId, String filterStyle) {
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            // setShaderTexture first makes unit 0 active, so the following bind targets unit 0
            // again; the bindTexture helper instead binds on whichever unit was active before
            // switching.
            RenderWrapper.setShaderTexture(0, textureId);
            RenderWrapper.bindTexture(textureId);
            gl.bindMapFilter(filterStyle);
            translucentOn();
            depthLequalOn();
            RenderWrapper.disableCull();
            RenderWrapper.depthMask(false);
        }, () -> {
            RenderWrapper.depthMask(true);
            RenderWrapper.enableCull();
            RenderWrapper.disableDepthTest();
            translucentOff();
            gl.unbindMapFilter();
        }, filterStyle);
    }

    @Override
    public DrawLayer beaconBeam() {
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(WAYPOINT_DEFAULT_BEAM);
            setFilter(9729);
            // Culling is switched on here, unlike the other layers, so only front faces of the
            // beam quads draw; clear leaves culling on and never touches the depth test.
            RenderWrapper.enableCull();
            translucentOn();
            RenderWrapper.depthMask(false);
        }, () -> {
            RenderWrapper.depthMask(true);
            translucentOff();
        });
    }

    /**
     * Shared by stroke and fill: texturing off, the icon blend, depth test with LEQUAL and no
     * depth writes.
     */
    private DrawLayer polygonUntextured(int glMode) {
        return new Mc17DrawLayer(glMode, () -> {
            RenderWrapper.disableTexture();
            iconTransparencyOn();
            depthLequalOn();
            RenderWrapper.disableCull();
            RenderWrapper.depthMask(false);
        }, () -> {
            RenderWrapper.depthMask(true);
            RenderWrapper.enableCull();
            RenderWrapper.disableDepthTest();
            translucentOff();
            RenderWrapper.enableTexture();
        });
    }

    private DrawLayer iconLayer(int textureId, int textureFilter) {
        return new Mc17DrawLayer(GL11.GL_QUADS, () -> {
            bindTexture(textureId);
            setFilter(textureFilter);
            setWrapRepeat();
            iconTransparencyOn();
            depthLequalOn();
            RenderWrapper.disableCull();
            // The alpha test against a 0.1 reference stays on only while this layer draws; clear
            // disables it so later layers are not clipped.
            RenderWrapper.enableAlphaTest();
            RenderWrapper.alphaFunc(516, 0.1f);
        }, () -> {
            RenderWrapper.disableAlphaTest();
            RenderWrapper.enableCull();
            RenderWrapper.disableDepthTest();
            translucentOff();
        });
    }

    /**
     * Binds on the currently active unit, then activates unit 0 and binds there too, leaving unit
     * 0 active afterward.
     */
    private static void bindTexture(int textureId) {
        RenderWrapper.bindTexture(textureId);
        // Mc17: keep Sampler0 bound to the unit the map-filter shaders sample.
        RenderWrapper.setShaderTexture(0, textureId);
    }

    /**
     * translucentOn and iconTransparencyOn use the same colour factors and differ only in the last
     * alpha factor.
     */
    private static void translucentOn() {
        RenderWrapper.enableBlend();
        RenderWrapper.blendFuncSeparate(770, 771, 1, 771);
    }

    /**
     * The default function in Mc17GlState uses the same four factors as iconTransparencyOn, so
     * after this the icon blend is current but disabled.
     */
    private static void translucentOff() {
        RenderWrapper.disableBlend();
        RenderWrapper.defaultBlendFunc();
    }

    private static void iconTransparencyOn() {
        RenderWrapper.enableBlend();
        RenderWrapper.blendFuncSeparate(770, 771, 1, 0);
    }

    /**
     * LEQUAL lets a fragment at the same depth as earlier geometry pass, so several layers can
     * stack at one Z.
     */
    private static void depthLequalOn() {
        RenderWrapper.enableDepthTest();
        RenderWrapper.depthFunc(GL11.GL_LEQUAL);
    }

    private static void maskTexturingOn() {
        RenderWrapper.depthFunc(519);
        RenderWrapper.enableAlphaTest();
        RenderWrapper.alphaFunc(516, 0.1f);
    }

    /**
     * Shared clear for the circle mask; texturing stays on as its setup left it, and blending
     * stays off.
     */
    private void maskClear() {
        RenderWrapper.colorMask(true, true, true, true);
        RenderWrapper.depthFunc(GL11.GL_LEQUAL);
        RenderWrapper.disableAlphaTest();
        RenderWrapper.disableDepthTest();
        RenderWrapper.enableCull();
    }

    /**
     * Writes one value to both filter parameters of the currently bound 2D texture, so it only
     * affects the texture bound just before the call.
     */
    private static void setFilter(int textureFilter) {
        RenderWrapper.texParameter(GL11.GL_TEXTURE_2D, 10241, textureFilter);
        RenderWrapper.texParameter(GL11.GL_TEXTURE_2D, 10240, textureFilter);
    }

    /**
     * Writes one value to both wrap parameters of the bound texture; like setFilter, it must
     * follow the bind.
     */
    private static void setWrapRepeat() {
        RenderWrapper.texParameter(GL11.GL_TEXTURE_2D, 10242, 10497);
        RenderWrapper.texParameter(GL11.GL_TEXTURE_2D, 10243, 10497);
    }
}
