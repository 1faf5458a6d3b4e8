package journeymap.client.render.map;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import journeymap.api.client.impl.ClientAPI;
import journeymap.api.v2.client.util.UIState;
import journeymap.client.JourneymapClient;
import journeymap.client.data.DataCache;
import journeymap.client.io.FileHandler;
import journeymap.client.io.RegionImageHandler;
import journeymap.client.model.map.MapType;
import journeymap.client.model.region.ImageHolder;
import journeymap.client.model.region.LodChainRegistry;
import journeymap.client.model.region.LodRegionCache;
import journeymap.client.model.region.RegionCoord;
import journeymap.client.model.region.RegionImageSet;
import journeymap.client.properties.CoreProperties;
import journeymap.client.properties.WaypointProperties;
import journeymap.client.render.backend.DrawLayer;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.render.draw.OverlayDrawStep;
import journeymap.client.texture.LodTexture;
import journeymap.client.texture.TextureAccess;
import journeymap.client.texture.TextureCache;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.util.PlayerRadarManager;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

/**
 * Draws one map view (the fullscreen map or a minimap) of a map type into a rectangle of the
 * screen, centred on a block: the region tiles (one texture per visible region image, or, zoomed
 * far out, LOD tiles made away from the render thread), the grid, the waypoints, the overlays of
 * plugins, the other players and mobs as dots, and the player's arrow.
 * <p>
 * The zoom is the width in pixels of a region (512 blocks).
 */
public class MapRenderer {
    /** LOD levels from this one (tiles an eighth of their size or less) are drawn from LOD tiles. */
    private static final int MIN_LOD = 3;
    /**
     * LOD levels above this are capped to it.
     */
    private static final int MAX_LOD = 7;
    /**
     * A single thread loads one LOD tile at a time. It is a daemon, so it does not keep the JVM
     * running.
     */
    private static final ExecutorService LOD_LOADER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Map LOD loader");
        thread.setDaemon(true);
        return thread;
    });

    /** The map type shown. */
    public MapType mapType;

    private final GridLines gridLines = new GridLines(this);
    private final OverlayProjectionRevision overlayProjectionRevision = new OverlayProjectionRevision();
    /** The map type the textures hold. */
    private MapType texturesMapType;
    /** The texture of each visible region's image, and the image it last took. */
    private final Map<RegionCoord, DynamicTexture> regionTextures = new HashMap<>();
    /**
     * The image is compared by identity to tell when a holder has given a new image.
     */
    private final Map<RegionCoord, BufferedImage> uploadedImages = new HashMap<>();
    /** LOD tiles loaded for the visible regions; a key is requested once until it arrives. */
    private final Map<LodRegionCache.LodKey, LodTexture> lodTextures = new ConcurrentHashMap<>();
    /**
     * A key stays here from its request until its load ends, so only one load per key is queued.
     */
    private final Set<LodRegionCache.LodKey> lodRequested = ConcurrentHashMap.newKeySet();
    /** The region's chain epoch each LOD tile was asked for at. */
    private final Map<LodRegionCache.LodKey, Long> lodEpochs = new ConcurrentHashMap<>();

    private double centerBlockX;
    private double centerBlockZ;
    private double pixelsPerBlock;
    private double centerPixelX;
    private double centerPixelY;

    public MapRenderer(MapType mapType) {
        this.mapType = mapType;
    }

    /** Drops the tiles' textures, so the next draw makes them anew from the images. */
    public void refresh() {
        // An empty visible set frees every region texture and forgets every LOD tile.
        releaseHidden(Set.of());
    }

    /** The screen point of a block position, in the last drawn view. */
    public Point2D.Double toScreen(double blockX, double blockZ) {
        // With centre block 100 at pixel 200 and 0.5 pixels per block, block 120 lands at 210. The
        // values used are the ones the last draw set.
        return new Point2D.Double(centerPixelX + (blockX - centerBlockX) * pixelsPerBlock,
                centerPixelY + (blockZ - centerBlockZ) * pixelsPerBlock);
    }

    /** The block x and z under a screen point, in the last drawn view. */
    public Point2D.Double toBlock(double screenX, double screenY) {
        // This is the inverse of toScreen for the same view.
        return new Point2D.Double(centerBlockX + (screenX - centerPixelX) / pixelsPerBlock,
                centerBlockZ + (screenY - centerPixelY) / pixelsPerBlock);
    }

    public double getPixelsPerBlock() {
        return pixelsPerBlock;
    }

    /**
     * Draws the map of {@link #mapType} centred on the block, spanning blocksWide blocks across the
     * rectangle, with everything on it; the grid when showGrid, names by the mobs and players when
     * showEntityNames.
     */
    public void draw(RenderContext ctx, UIState uiState, double centerX, double centerZ, int blocksWide,
                     double x, double y, double width, double height, boolean showGrid, boolean showEntityNames) {
        // The zoom is rounded and at least 1. With a width of 256 px over 512 blocks, zoom is 256
        // and pixelsPerBlock is 0.5.
        int zoom = (int) Math.max(1, Math.round(512.0 * width / blocksWide));
        centerBlockX = centerX;
        centerBlockZ = centerZ;
        pixelsPerBlock = zoom / 512.0;
        centerPixelX = x + width / 2;
        centerPixelY = y + height / 2;
        // The revision is refreshed before the overlay steps draw, so they project with this
        // frame's view.
        overlayProjectionRevision.refresh(centerX, centerZ, zoom, (int) width, (int) height, null, new Rectangle2D.Double(x, y, width, height));

        // The textures hold the old map type's images, so all are dropped before any tile of the
        // new type is drawn.
        if (!mapType.equals(texturesMapType)) {
            releaseHidden(Set.of());
            texturesMapType = mapType;
        }
        File worldDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());
        // floorDiv puts negative blocks in negative regions. Centre 0 with 256 blocks each side
        // spans blocks -256 to 256, giving regions -1 to 0.
        int minX = Math.floorDiv((int) Math.floor(centerX - width / 2 / pixelsPerBlock), 512);
        int maxX = Math.floorDiv((int) Math.floor(centerX + width / 2 / pixelsPerBlock), 512);
        int minZ = Math.floorDiv((int) Math.floor(centerZ - height / 2 / pixelsPerBlock), 512);
        int maxZ = Math.floorDiv((int) Math.floor(centerZ + height / 2 / pixelsPerBlock), 512);
        // This is floor(log2(512 / zoom)), capped at MAX_LOD. Zoom 64 gives 3 (LOD tiles); zoom
        // 512 or more gives 0; zoom 1 gives 9, capped to 7.
        int lod = Math.min(MAX_LOD, 31 - Integer.numberOfLeadingZeros(Math.max(1, 512 / zoom)));
        Set<RegionCoord> visible = new HashSet<>();
        for (int rz = minZ; rz <= maxZ; rz++) {
            for (int rx = minX; rx <= maxX; rx++) {
                RegionCoord coord = new RegionCoord(worldDir, rx, rz, mapType.dimension);
                visible.add(coord);
                Point2D.Double corner = toScreen(rx * 512, rz * 512);
                if (lod >= MIN_LOD) {
                    drawLodTile(ctx, coord, lod, corner, zoom);
                } else {
                    drawRegionTile(ctx, coord, corner, zoom);
                }
            }
        }
        // Freeing after the loop keeps the textures of everything just drawn.
        releaseHidden(visible);

        RegionCoord centerRegion = new RegionCoord(worldDir, Math.floorDiv((int) Math.floor(centerX), 512), Math.floorDiv((int) Math.floor(centerZ), 512), mapType.dimension);
        Point2D.Double centerCorner = toScreen(centerRegion.regionX * 512, centerRegion.regionZ * 512);
        gridLines.draw(ctx, centerRegion, new Point2D.Double(centerPixelX, centerPixelY),
                new Rectangle2D.Double(minX, minZ, maxX - minX + 1, maxZ - minZ + 1),
                centerCorner.x - centerPixelX, centerCorner.y - centerPixelY, 0, 0, zoom, 1f, showGrid);

        // Each call flushes, so this order stacks tiles, grid, waypoints, overlays, then entities
        // on top.
        drawWaypoints(ctx);
        List<OverlayDrawStep> steps = new ArrayList<>();
        // The steps are collected anew each frame for this UI state.
        ClientAPI.INSTANCE.getDrawSteps(steps, uiState);
        for (OverlayDrawStep step : steps) {
            step.draw(ctx, this, uiState);
        }
        drawEntities(ctx, showEntityNames);
    }

    /**
     * The region's image (in memory, or read from its file) as one texture, made when the region
     * first shows, refreshed when its holder has another image or changes not yet written, and
     * dropped when the image is gone.
     */
    private void drawRegionTile(RenderContext ctx, RegionCoord coord, Point2D.Double corner, int zoom) {
        ImageHolder holder = DataCache.INSTANCE.getImageHolder(coord, mapType);
        BufferedImage image = holder.getImage();
        DynamicTexture texture = regionTextures.get(coord);
        // When the image is gone, its texture is freed and forgotten, so a later image makes a new
        // one.
        if (image == null) {
            if (texture != null) {
                texture.func_147631_c();
                regionTextures.remove(coord);
                uploadedImages.remove(coord);
            }
            return;
        }
        if (texture == null) {
            texture = new DynamicTexture(image);
            // New textures are registered under the tile location with no LOD part (lod -1).
            Minecraft.func_71410_x().func_110434_K().func_110579_a(tileLocation("map", coord, -1), texture);
            regionTextures.put(coord, texture);
        } else if (image != uploadedImages.get(coord) || holder.isDirty()) {
            ((TextureAccess) texture).journeymap$replaceImage(image);
        }
        // This records the image just shown, so the next frame re-uploads only on a change.
        uploadedImages.put(coord, image);
        drawTile(ctx, RenderBackends.get().layers().mapTile(texture.func_110552_b(), "default"), corner, zoom);
    }

    /**
     * The region at the level of detail, when it has an image: one the map type's chain index
     * knows (the index is listed from the map type's folder on first use) or one being drawn in
     * memory. Drawn once the loader has it, asked of the LOD cache on the loader's thread
     * otherwise, and asked again when the region's image changed (its chain epoch moved on) or the
     * chains were cleared (the index is listed anew; the epochs start again from 0).
     */
    private void drawLodTile(RenderContext ctx, RegionCoord coord, int lod, Point2D.Double corner, int zoom) {
        // The index is listed once per map type. A missing folder (list gives null) counts as no
        // files.
        if (!LodChainRegistry.INSTANCE.isBootstrapped(mapType)) {
            String[] names = RegionImageHandler.getImageDir(coord, mapType).list((dir, name) -> name.endsWith(".png"));
            LodChainRegistry.INSTANCE.bootstrap(mapType, names == null ? Set.of() : Set.of(names));
            // Chain epochs start again from 0 after a bootstrap, so the old epochs could wrongly
            // match.
            lodEpochs.clear();
        }
        RegionImageSet imageSet = DataCache.INSTANCE.getRegionImageSets().getIfPresent(RegionImageSet.Key.from(coord));
        ImageHolder holder = imageSet == null ? null : imageSet.getExistingHolder(mapType);
        // The region is skipped when it has no non-blank holder in memory and no file named
        // "X,Z.png" in the index.
        if ((holder == null || holder.blank) && !LodChainRegistry.INSTANCE.getKnownFilenames(mapType).contains(coord.regionX + "," + coord.regionZ + ".png")) {
            return;
        }
        LodRegionCache.LodKey key = new LodRegionCache.LodKey(coord, mapType, lod);
        LodTexture lodTexture = lodTextures.get(key);
        // The epoch is read now, at request time, and stored with the result. A change during the
        // load leaves that epoch stale and asks again.
        long epoch = LodChainRegistry.INSTANCE.getRegionEpoch(mapType, coord.regionX, coord.regionZ);
        // add fails while a load for the key is queued, so a stale or missing tile is asked for
        // only once at a time.
        if ((lodTexture == null || !Long.valueOf(epoch).equals(lodEpochs.get(key))) && lodRequested.add(key)) {
            LOD_LOADER.execute(() -> {
                LodTexture loaded = LodRegionCache.INSTANCE.get(key.coord(), key.mapType(), key.lodLevel());
                // A null result stores nothing. Removing the key below lets the next frame ask
                // again.
                if (loaded != null) {
                    lodEpochs.put(key, epoch);
                    lodTextures.put(key, loaded);
                }
                // This runs after the put, so a later frame sees either the tile or a free key to
                // request.
                lodRequested.remove(key);
            });
        }
        // A stale tile is still drawn while its newer one loads; nothing is drawn until the first
        // arrives.
        if (lodTexture == null) {
            return;
        }
        LodRegionCache.INSTANCE.touch(coord, mapType, lod);
        int textureId = lodTexture.getTextureId(tileLocation("lod", coord, lod));
        drawTile(ctx, RenderBackends.get().layers().lodTile(textureId, "default"), corner, zoom);
    }

    private static void drawTile(RenderContext ctx, DrawLayer layer, Point2D.Double corner, int zoom) {
        // Each tile is white and opaque, shows its whole texture, and spans zoom × zoom pixels
        // from its corner.
        DrawUtil.drawQuad(ctx, ctx.layer(layer), 0xFFFFFF, 1f, corner.x, corner.y, zoom, zoom, 0, 0, 1, 1, 0, false);
    }

    /** Where a tile's texture is held: journeymap:KIND/DIMn/TYPE[/lodN]/X,Z. */
    private ResourceLocation tileLocation(String kind, RegionCoord coord, int lod) {
        // For example, region -1,2 of dimension 0 becomes journeymap:map/DIM0/TYPE/-1,2, or
        // .../lod3/-1,2 at LOD 3.
        return new ResourceLocation("journeymap", kind + "/DIM" + coord.dimension + "/" + mapType.toDirName()
                + (lod < 0 ? "" : "/lod" + lod) + "/" + coord.regionX + "," + coord.regionZ);
    }

    /** Frees the textures of regions no longer in view, and forgets their LOD tiles. */
    private void releaseHidden(Set<RegionCoord> visible) {
        // Hidden region textures are freed here, together with the image each last took.
        regionTextures.entrySet().removeIf(entry -> {
            boolean hidden = !visible.contains(entry.getKey());
            if (hidden) {
                entry.getValue().func_147631_c();
                uploadedImages.remove(entry.getKey());
            }
            return hidden;
        });
        // LOD tiles of another map type are forgotten even when their region is in view.
        lodTextures.keySet().removeIf(key -> !visible.contains(key.coord()) || !key.mapType().equals(mapType));
        // Epochs are kept only for tiles still held, so a forgotten tile is asked for again when
        // it returns.
        lodEpochs.keySet().retainAll(lodTextures.keySet());
    }

    /** The enabled waypoints of the player's dimension shown on maps: icon and name. */
    private void drawWaypoints(RenderContext ctx) {
        WaypointProperties properties = JourneymapClient.getInstance().getWaypointProperties();
        // Both the waypoint switch and the map switch must be on.
        if (!properties.renderWaypoints.get() || !properties.renderWaypointsMap.get()) {
            return;
        }
        for (ClientWaypointImpl waypoint : WaypointStore.getInstance().getAll()) {
            if (waypoint.isEnabled() && waypoint.showOnMap()
                    && DimensionHelper.getWorldKeyForName(waypoint.getPrimaryDimension()) == mapType.dimension) {
                // Adding 0.5 puts the icon on the middle of the waypoint's block.
                Point2D.Double point = toScreen(waypoint.getX() + 0.5, waypoint.getZ() + 0.5);
                DynamicTexture icon = TextureCache.getWaypointIcon(waypoint.getIconResourceLocation());
                // Without an icon colour, the icon takes the waypoint's colour.
                int color = waypoint.getIconColor() == null ? waypoint.getColor() : waypoint.getIconColor();
                DrawUtil.drawQuad(ctx, icon, color, waypoint.getIconOpacity(), point.x - 8, point.y - 8, 16, 16, false, 0);
                // The name is centred under the 16 px icon, starting 10 px below its centre.
                DrawUtil.drawLabel(ctx, waypoint.getName(), point.x, point.y + 10, DrawUtil.HAlign.Center, DrawUtil.VAlign.Below,
                        0x000000, 0.6f, waypoint.getColor(), 1f, 1, true);
            }
        }
    }

    /**
     * Mobs and the other players as dots turned to their heading, in the colours of the core
     * options, with their names beside them when showNames, then the player's arrow.
     */
    private void drawEntities(RenderContext ctx, boolean showNames) {
        Minecraft mc = Minecraft.func_71410_x();
        CoreProperties core = JourneymapClient.getInstance().getCoreProperties();
        DynamicTexture dot = TextureCache.getTexture(TextureCache.MobDotArrow);
        // All living entities loaded in the world except players are drawn; IMob ones take the
        // hostile colour.
        for (Entity entity : mc.field_71441_e.field_72996_f) {
            if (entity instanceof EntityLivingBase && !(entity instanceof EntityPlayer)) {
                drawMarker(ctx, dot, core.getColor(entity instanceof IMob ? core.colorHostile : core.colorPassive), entity, 12, showNames);
            }
        }
        for (EntityPlayer player : PlayerRadarManager.getInstance().getPlayers().values()) {
            drawMarker(ctx, dot, core.getColor(core.colorPlayer), player, 12, showNames);
        }
        // The larger black arrow goes first so it shows as an outline around the 16 px arrow drawn
        // over it.
        drawMarker(ctx, TextureCache.getTexture(TextureCache.PlayerArrowBG), 0x000000, mc.field_71439_g, 20, false);
        drawMarker(ctx, TextureCache.getTexture(TextureCache.PlayerArrow), core.getColor(core.colorSelf), mc.field_71439_g, 16, false);
    }

    private void drawMarker(RenderContext ctx, DynamicTexture texture, int color, Entity entity, double size, boolean named) {
        // The marker is centred on the entity's x and z.
        Point2D.Double point = toScreen(entity.field_70165_t, entity.field_70161_v);
        // A heading of 0 faces south (down the map), where the arrow image points up.
        DrawUtil.drawQuad(ctx, texture, color, 1f, point.x - size / 2, point.y - size / 2, size, size, false, entity.field_70177_z + 180);
        if (named) {
            // The name starts at the marker's right edge and is centred on its y.
            DrawUtil.drawLabel(ctx, entity.func_70005_c_(), point.x + size / 2, point.y, DrawUtil.HAlign.Right, DrawUtil.VAlign.Middle,
                    0x000000, 0.6f, color, 1f, 1, true);
        }
    }
}
