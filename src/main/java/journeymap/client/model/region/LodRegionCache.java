package journeymap.client.model.region;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import journeymap.client.data.DataCache;
import journeymap.client.io.RegionImageHandler;
import journeymap.client.model.map.MapType;
import journeymap.client.texture.ImageUtil;
import journeymap.client.texture.LodTexture;
import journeymap.client.texture.RegionLodGenerator;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.Logger;

/**
 * Guava-backed cache for LOD (Level of Detail) region textures.
 *
 * Persists a fixed chain of downsized RGBA tile files (lod1-lod7) in each
 * map type's region directory.
 *
 * Cache misses always bottom out at the full-quality region image.
 */
public enum LodRegionCache {

    INSTANCE;

    private static final Logger logger = Journeymap.getLogger();

    // Granular cache key for LOD texture entries (one per region_x, region_z, map_type, lod)
    private volatile LoadingCache<LodKey, LodTexture> cache;

    private static final int MAX_LOD = 7;

    /** Initializes the LOD region cache. */
    public void init() {
        cache = CacheBuilder.newBuilder()
                .expireAfterAccess(30, TimeUnit.SECONDS)
                .removalListener((RemovalNotification<LodKey, LodTexture> notification) -> {})
                .build(CacheLoader.from(this::generateLodTexture));
    }

    /**
     * Generates a LOD texture for the given key. Prefers the chain-file cache;
     * falls back to loading the full-res region image and generating all LOD levels.
     * Must be called from a background thread (not the render thread).
     */
    private LodTexture generateLodTexture(LodKey key) {
        // Tile edge matches LodChainStore: 512 >> lod, e.g. lod2 is 128 pixels.
        int size = ImageHolder.SIZE >> key.lodLevel();

        // The epoch is read before any generation so a write started from older pixels can be
        // skipped if the region changed meanwhile.
        long regionEpoch = LodChainRegistry.INSTANCE.getRegionEpoch(key.mapType(), key.coord().regionX, key.coord().regionZ);

        // Check LOD chain cache before doing any I/O for full-res PNG
        File chainDir = RegionImageHandler.getImageDir(key.coord(), key.mapType());
        LodChainStore chain = LodChainRegistry.INSTANCE.getOrOpen(key.mapType(), key.lodLevel(), chainDir);

        // But only if the in-memory full-res image hasn't changed since the cache was written.
        RegionImageSet imageSet = DataCache.INSTANCE.getRegionImageSets().getIfPresent(RegionImageSet.Key.from(key.coord()));
        ImageHolder holder = (imageSet != null) ? imageSet.getExistingHolder(key.mapType()) : null;

        byte[] cached = null;
        // Chain bytes are used only when there is no dirty in-memory texture; a dirty one means
        // the stored tiles may be behind it.
        if (holder == null || !holder.hasTexture() || !holder.isDirty()) {
            cached = chain.readBytes(key.coord().regionX, key.coord().regionZ);
            if (cached != null) {
                BufferedImage img = decodeRgbaBytes(cached, size, size);
                if (img != null) return new LodTexture(img);
            }
        }

        // Second check: if an in-memory texture is available, generate LODs from it.
        if (holder != null && holder.hasTexture() && !holder.blank) {
            BufferedImage fullRes = holder.getImage();
            if (fullRes != null) {
                // A live holder's pixels are persisted only when the holder is clean, and checked
                // again just before writing.
                LodTexture warm = generateAndCacheAllLods(fullRes, false, key, chainDir, !holder.isDirty(), regionEpoch, () -> !holder.isDirty());
                if (warm != null) return warm;
            }
        }

        File file = RegionImageHandler.getRegionImageFile(key.coord(), key.mapType());
        BufferedImage full = RegionImageHandler.readRegionImage(file);

        if (full == null) {
            if (file.isFile()) {
                // An existing but unreadable PNG throws so Guava caches nothing and a later get
                // retries; a missing PNG gives a cached blank tile.
                throw new IllegalStateException("Region PNG unreadable, will retry: " + file);
            }
            return new LodTexture(ImageUtil.getNewBlankImage(size, size));
        }

        // Disk images are always persisted, subject only to the region epoch still matching.
        LodTexture result = generateAndCacheAllLods(full, true, key, chainDir, true, regionEpoch, () -> true);
        if (result == null) {
            throw new IllegalStateException("LOD generation failed, will retry: (" + key.coord().regionX + "," + key.coord().regionZ + ") lod " + key.lodLevel());
        }

        return result;
    }

    /**
     * Generates the full LOD mipmap chain from a full-resolution image, writes all levels
     * to the LOD chain cache when persisting is requested and the source has visible pixels,
     * and returns the texture for the requested LOD level.
     * Pass ownedImage=true when the caller owns the source image (e.g. loaded from disk)
     * and false when it belongs to a live ImageHolder.
     */
    private LodTexture generateAndCacheAllLods(BufferedImage fullRes, boolean ownedImage, LodKey key, File chainDir, boolean persistChain, long expectedRegionEpoch, BooleanSupplier persistStillValid) {
        try {
            BufferedImage[] lodImages = RegionLodGenerator.generate(fullRes, MAX_LOD);
            boolean sourceHasVisiblePixels = hasVisiblePixels(fullRes);

            // Fully transparent sources are not written, so empty regions add no chain entries.
            if (persistChain && sourceHasVisiblePixels) {
                LodChainRegistry.INSTANCE.runIfRegionEpochCurrent(key.mapType(), key.coord().regionX, key.coord().regionZ, expectedRegionEpoch, () -> {
                    if (!persistStillValid.getAsBoolean()) {
                        return;
                    }
                    writeLodChainBytes(lodImages, key, chainDir);
                });
            }

            return new LodTexture(lodImages[key.lodLevel()]);
        } catch (Exception e) {
            logger.warn("LodRegionCache: generation failed for ({},{}): {}", key.coord().regionX, key.coord().regionZ, e.getMessage());
            return null;
        }
    }

    private void writeLodChainBytes(BufferedImage[] lodImages, LodKey key, File chainDir) {
        // Level 0 is the full-resolution image and is not written to the chain files.
        for (int lod = 1; lod <= MAX_LOD; lod++) {
            BufferedImage img = lodImages[lod];
            if (img != null) {
                try {
                    byte[] rawPixels = encodeRgbaBytes(img);
                    LodChainRegistry.INSTANCE.getOrOpen(key.mapType(), lod, chainDir)
                            .writeBytes(key.coord().regionX, key.coord().regionZ, rawPixels);
                } catch (Exception e) {
                    logger.warn("LodRegionCache: failed to write LOD{} for ({},{}): {}",
                            lod, key.coord().regionX, key.coord().regionZ, e.getMessage());
                }
            }
        }
    }

    // ---------- RGBA byte serialization ----------

    /** Pack ARGB int[] into interleaved RGBA byte[] (4 bytes per pixel). */
    private static byte[] encodeRgbaBytes(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);

        byte[] raw = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            raw[i * 4] = (byte) ((argb >> 16) & 0xFF); // R
            raw[i * 4 + 1] = (byte) ((argb >> 8) & 0xFF);  // G
            raw[i * 4 + 2] = (byte) (argb & 0xFF);    // B
            // Alpha moves to the last byte so the stored layout is RGBA; decodeRgbaBytes moves it
            // back to the top bits.
            raw[i * 4 + 3] = (byte) ((argb >>> 24) & 0xFF); // A
        }

        return raw;
    }

    /** Unpack RGBA bytes into ARGB BufferedImage. */
    private static BufferedImage decodeRgbaBytes(byte[] rgba, int width, int height) {
        // A shorter buffer returns null, which sends generateLodTexture on to regenerating from
        // the source image.
        if (rgba == null || rgba.length < width * height * 4) {
            return null;
        }

        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = rgba[i * 4] & 0xFF;
            int g = rgba[i * 4 + 1] & 0xFF;
            int b = rgba[i * 4 + 2] & 0xFF;
            int a = rgba[i * 4 + 3] & 0xFF;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }

        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, pixels, 0, width);

        return img;
    }

    /** Returns true if any pixel of the image has a non-zero alpha. */
    private static boolean hasVisiblePixels(BufferedImage image) {
        if (image == null) {
            return false;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        for (int pixel : pixels) {
            if ((pixel >>> 24) != 0) {
                return true;
            }
        }

        return false;
    }

    // ---------- public API ----------

    /**
     * Refreshes the access TTL for an existing LOD cache entry.
     * No-op if entry doesn't exist.
     */
    public void touch(RegionCoord coord, MapType mapType, int lodLevel) {
        if (cache != null) {
            cache.getIfPresent(new LodKey(coord, mapType, lodLevel));
        }
        // Side effect: refreshes expireAfterAccess TTL without triggering generation
    }

    /**
     * Gets a LOD texture for the given region and LOD level from cache.
     * If the LOD entry is not cached, generates all LOD levels from the
     * full-resolution source image and persists them to the chain files.
     *
     * @param coord    region coordinates
     * @param mapType  map type
     * @param lodLevel LOD level (tile size is 512 >> lodLevel)
     * @return LOD texture, blank image if no source image exists, or null on failure
     */
    public LodTexture get(RegionCoord coord, MapType mapType, int lodLevel) {
        Minecraft mc = Minecraft.func_71410_x();
        // Only checked with assertions enabled; generation can do file I/O and image work.
        assert mc == null || !mc.func_152345_ab() : "LodRegionCache.get() must not be called from the render thread";
        if (cache == null) {
            return null;
        }

        try {
            // Loader exceptions arrive here wrapped by Guava and are turned into a null return, so
            // nothing is cached for the key.
            return cache.getUnchecked(new LodKey(coord, mapType, lodLevel));
        } catch (Exception e) {
            logger.warn("Failed to get LOD texture: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Invalidates a specific LOD entry, forcing regeneration on next access.
     */
    public void invalidate(RegionCoord coord, MapType mapType, int lodLevel) {
        if (cache != null) {
            cache.invalidate(new LodKey(coord, mapType, lodLevel));
        }
    }

    /** Forces eviction of expired entries without waiting for automatic maintenance. */
    public void cleanUp() {
        if (cache != null) {
            cache.cleanUp();
        }
    }

    /**
     * Clears all cached LOD entries.
     */
    public void clear() {
        if (cache != null) {
            // cleanUp runs the removal listener and frees memory now instead of waiting for later
            // cache activity.
            cache.invalidateAll();
            cache.cleanUp();
        }
    }

    // ---------- key class ----------

    /**
     * Composite key for LOD region cache entries.
     * Maps to: region_x, region_z, map_type, lod_level
     */
    public static final class LodKey {
        private final RegionCoord coord;
        private final MapType mapType;
        private final int lodLevel;

        public LodKey(RegionCoord coord, MapType mapType, int lodLevel) {
            this.coord = coord;
            this.mapType = mapType;
            this.lodLevel = lodLevel;
        }

        public RegionCoord coord() {
            return coord;
        }

        public MapType mapType() {
            return mapType;
        }

        public int lodLevel() {
            return lodLevel;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LodKey other = (LodKey) o;
            return lodLevel == other.lodLevel && Objects.equals(coord, other.coord) && Objects.equals(mapType, other.mapType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(coord, mapType, lodLevel);
        }

        @Override
        public String toString() {
            return "LodKey[coord=" + coord + ", mapType=" + mapType + ", lodLevel=" + lodLevel + "]";
        }

    }

}
