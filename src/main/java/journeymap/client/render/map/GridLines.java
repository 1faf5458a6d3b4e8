/*
 * Draws the map grid over the visible regions into a render context. At the highest zooms it draws
 * one textured quad; otherwise it builds chunk and region lines from vertex pairs. The grid spec
 * for the renderer's map type supplies color, alpha and style. Zoom is pixels per region, so chunk
 * spacing is zoom >> 5, giving 32 chunks per region. All vertices go into a single layer that is
 * flushed before returning, so nothing drawn afterwards lands in the grid layer.
 */
package journeymap.client.render.map;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import journeymap.client.JourneymapClient;
import journeymap.client.cartography.color.RGB;
import journeymap.client.model.grid.GridSpec;
import journeymap.client.model.region.RegionCoord;
import journeymap.client.render.backend.DrawLayer;
import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderBackend;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.backend.RenderPose;
import journeymap.client.render.draw.DrawUtil;

public class GridLines
{
    private final MapRenderer mapRenderer;

    public GridLines(MapRenderer mapRenderer)
    {
        this.mapRenderer = mapRenderer;
    }

    public void draw(RenderContext ctx, RegionCoord centerRegion, Point2D.Double centerPixel, Rectangle2D.Double regionBounds, double pixelOffsetX, double pixelOffsetZ, double offsetX, double offsetZ, int zoom, float alpha, boolean showGrid)
    {
        if (showGrid)
        {
            GridSpec gridSpec = JourneymapClient.getInstance().getCoreProperties().gridSpecs.getSpec(mapRenderer.mapType);
            // Distance from center in regions
            Point2D.Double distToCornerRegion = new Point2D.Double(centerRegion.regionX - regionBounds.x, centerRegion.regionZ - regionBounds.y);
            // pixel position of upper left region corner
            // Inferred here from offset of center pixel in center region.
            Point2D.Double upperLeftRegion = new Point2D.Double(centerPixel.x - (int) distToCornerRegion.x * zoom + pixelOffsetX + offsetX,
                centerPixel.y - (int) distToCornerRegion.y * zoom + pixelOffsetZ + offsetZ);
            // Bounds are in regions; with 3 columns at zoom 64 the grid spans 192 pixels.
            int regionCols = (int) regionBounds.width;
            int regionRows = (int) regionBounds.height;
            // Flooring aligns the lines to whole pixels. The region distance was cast to int
            // before it was multiplied by zoom: regionX 5, bounds x 3 and zoom 64 put the corner
            // 128 pixels left of the center pixel, before the offsets are added.
            double x = Math.floor(upperLeftRegion.x);
            double y = Math.floor(upperLeftRegion.y);

            RenderBackend backend = RenderBackends.get();
            // At zoom 512 and above, the style's texture covers the grid in one quad whose texture
            // coordinates run 0 to regionCols and 0 to regionRows, one unit per region.
            if (zoom >= 512)
            {
                // custom texture
                DrawLayer layer = backend.layers().gridLines(gridSpec.style.getTextureLocation().toString());
                LayerSink gridLinesSink = ctx.layer(layer);
                DrawUtil.drawQuad(ctx, gridLinesSink, gridSpec.getColor().intValue(), alpha * gridSpec.alpha, x, y, regionCols * zoom, (regionRows * zoom), 0, 0, regionCols, regionRows, 0, false);
            }
            else
            {
                // Chunk lines need zoom 128 or more, which puts them 4 pixels apart at 128; region
                // lines need zoom 8 or more.
                boolean drawChunkLines = zoom >= 128 && gridSpec.style.hasChunkLines();
                boolean drawRegionLines = zoom >= 8 && gridSpec.style.hasRegionLines();
                int chunkCols = regionCols * 32;
                int chunkRows = regionRows * 32;

                DrawLayer layer = backend.layers().gridLines();
                LayerSink gridLinesSink = ctx.layer(layer);
                RenderPose pose = ctx.currentPose();
                // Spec alpha scales the caller's alpha, so 0.5 and 0.8 give 0.4.
                float gridAlpha = gridSpec.alpha * alpha;

                if (drawChunkLines)
                {
                    // Chunk lines fade to two thirds of gridAlpha at zoom 256 and to one third at
                    // any other zoom in this branch, such as 128 or 384.
                    int chunkColor = RGB.toArgb(gridSpec.getColor(), zoom == 256 ? gridAlpha * 0.6666f : gridAlpha * 0.3333f);
                    for (int c = 0; c < chunkCols; c++)
                    {
                        boolean regionLine = c % 32 == 0;
                        // When region lines will also be drawn, every 32nd chunk line falls on a
                        // region boundary and is skipped, so that boundary gets only the region
                        // line.
                        if (!drawRegionLines || !regionLine)
                        {
                            // Each vertical line is a top vertex and a bottom vertex spanning the
                            // full grid height.
                            addVertex(gridLinesSink, pose, x + (c * (zoom >> 5)), y, 0, chunkColor);
                            addVertex(gridLinesSink, pose, x + (c * (zoom >> 5)), y + (regionRows * zoom), 0, chunkColor);
                        }
                    }
                    for (int r = 0; r < chunkRows; r++)
                    {
                        boolean regionLine = r % 32 == 0;
                        if (!drawRegionLines || !regionLine)
                        {
                            addVertex(gridLinesSink, pose, x, y + (r * (zoom >> 5)), 0, chunkColor);
                            addVertex(gridLinesSink, pose, x + (regionCols * zoom), y + (r * (zoom >> 5)), 0, chunkColor);
                        }
                    }
                }
                if (drawRegionLines)
                {
                    // When the style also has chunk lines, region lines take RGB.tint of the spec
                    // color with 0xff0000; otherwise they use the plain spec color.
                    int baseColor = gridSpec.style.hasChunkLines() ? RGB.tint(gridSpec.getColor().intValue(), 0xff0000) : gridSpec.getColor().intValue();
                    // Region alpha is two thirds of gridAlpha at zoom 16, one third at 8 and full
                    // otherwise; with gridAlpha 0.9, zoom 16 gives 0.6.
                    int regionColor = RGB.toArgb(baseColor, zoom == 16 ? gridAlpha * 0.6666f : zoom == 8 ? gridAlpha * 0.3333f : gridAlpha);
                    // Lines sit at x + c * zoom for c from 0 to regionCols - 1, so 3 columns at
                    // zoom 64 give x, x+64 and x+128.
                    for (int c = 0; c < regionCols; c++)
                    {
                        addVertex(gridLinesSink, pose, x + (c * zoom), y, 0, regionColor);
                        addVertex(gridLinesSink, pose, x + (c * zoom), y + (regionRows * zoom), 0, regionColor);
                    }
                    for (int r = 0; r < regionRows; r++)
                    {
                        addVertex(gridLinesSink, pose, x, y + (r * zoom), 0, regionColor);
                        addVertex(gridLinesSink, pose, x + (regionCols * zoom), y + (r * zoom), 0, regionColor);
                    }
                }
            }
            // Commit the grid lines before anything else draws.
            ctx.flushLayers();
        }
    }

    // Splits a packed ARGB color into float components for the vertex
    private static void addVertex(LayerSink sink, RenderPose pose, double x, double y, double z, int argbColor)
    {
        // Masking after each shift drops sign extension, so 0x80FF0000 gives a of about 0.502, r
        // 1, g 0 and b 0.
        float a = (argbColor >> 24 & 0xFF) / 255f;
        float r = (argbColor >> 16 & 0xFF) / 255f;
        float g = (argbColor >> 8 & 0xFF) / 255f;
        float b = (argbColor & 0xFF) / 255f;
        sink.pos(pose, x, y, z).color(r, g, b, a).endVertex();
    }
}
