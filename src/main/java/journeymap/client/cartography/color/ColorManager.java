package journeymap.client.cartography.color;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.client.Constants;
import journeymap.client.io.FileHandler;
import journeymap.client.mod.ModBlockDelegate;
import journeymap.client.model.block.BiomeMD;
import journeymap.client.model.block.BlockMD;
import journeymap.client.task.multi.MapPlayerTask;
import journeymap.common.Journeymap;

import net.minecraft.world.biome.BiomeGenBase;

/**
 * The colour palettes the map takes block and biome colours from: the world's palette over the
 * player's global one over the default one. The default palette is filled with each block's
 * derived colour and each biome's own colours as the map meets them; the global palette is kept in the mod's config folder, the world's in the
 * mod's folder for the world, both as {@value #FILE_NAME}.
 */
public enum ColorManager {
    INSTANCE;

    public static final String FILE_NAME = "colorpalette.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().setVersion(6.0).create();

    private final ColorPalette defaultPalette = new ColorPalette(ColorPalette.Type.Default);
    private ColorPalette globalPalette;
    /**
     * Empty until loadPalettes gives it a file.
     */
    private ColorPalette worldPalette = new ColorPalette(ColorPalette.Type.World);
    /** The world palette's file; null while no world is loaded. */
    private File worldFile;
    /** The colour found for each block, until a palette changes. */
    private final Map<BlockMD, Integer> colors = new ConcurrentHashMap<>();

    public ColorPalette getDefaultPalette() {
        return defaultPalette;
    }

    /**
     * Synchronized, so the file is read once, the first time it is needed.
     */
    public synchronized ColorPalette getGlobalPalette() {
        if (globalPalette == null) {
            globalPalette = load(getGlobalFile(), ColorPalette.Type.Global);
        }
        return globalPalette;
    }

    public ColorPalette getWorldPalette() {
        return worldPalette;
    }

    /**
     * Reads the global palette again, and the world's from the mod's folder for the world (a
     * missing file gives an empty palette).
     */
    public synchronized void loadPalettes(File jmWorldDir) {
        // Cleared so the next getGlobalPalette reads the file again.
        globalPalette = null;
        worldFile = new File(jmWorldDir, FILE_NAME);
        worldPalette = load(worldFile, ColorPalette.Type.World);
        // The cached colours came from the old palettes.
        colors.clear();
    }

    /**
     * The block's colour (0xRRGGBB): the world palette's for its state, else the global one's,
     * else the default one's. The default palette takes the colour the block's proxy derives when
     * it first meets the block, even when another palette's wins, so the palette screen lists it.
     */
    public int getBlockColor(BlockMD blockMD) {
        // Read without the lock; a miss falls through to the locked lookup.
        Integer color = colors.get(blockMD);
        if (color != null) {
            return color;
        }
        // Under the same lock as loadPalettes and save, so a lookup never mixes with a palette
        // change or a cache clear.
        synchronized (this) {
            return colors.computeIfAbsent(blockMD, this::findColor);
        }
    }

    private synchronized int findColor(BlockMD blockMD) {
        // The state key is the metadata as a string: meta 3 gives "3".
        String state = String.valueOf(blockMD.getMeta());
        // getAllStates returns a copy, so the put below must be written back with setAllStates.
        Map<String, BlockStateColor> states = defaultPalette.getAllStates(blockMD.getBlockId());
        BlockStateColor color = states.get(state);
        if (color == null) {
            // Stored as "#rrggbb" and read back through hexToInt, so only the low 24 bits count.
            color = new BlockStateColor(RGB.toHexString(ModBlockDelegate.INSTANCE.getBlockColorProxy(blockMD).deriveBlockColor(blockMD)));
            states.put(state, color);
            defaultPalette.setAllStates(blockMD.getBlockId(), states);
        }
        // The world palette comes first, then the global one.
        for (ColorPalette palette : new ColorPalette[]{worldPalette, getGlobalPalette()}) {
            BlockStateColor own = palette.getAllStates(blockMD.getBlockId()).get(state);
            if (own != null) {
                return RGB.hexToInt(own.color);
            }
        }
        return RGB.hexToInt(color.color);
    }

    /**
     * The biome's colours: the world palette's, else the global one's, else the default one's,
     * which takes the biome's own when it first meets it, as for blocks (grass and foliage at sea level, the
     * water multiplier; a 1.7.10 biome has no fog colour).
     */
    public synchronized BiomeColor getBiomeColor(BiomeMD biomeMD) {
        String id = biomeMD.getBiomeId();
        // Checked per id, so a biome's own colours are taken once.
        if (defaultPalette.getBiomeColor(id) == null) {
            BiomeGenBase biome = biomeMD.getBiome();
            defaultPalette.setBiomeColor(id, RGB.toHexStringRGBA(biome.func_150558_b(0, 64, 0)), null,
                    RGB.toHexStringRGBA(biome.func_150571_c(0, 64, 0)), RGB.toHexStringRGBA(biome.field_76759_H));
        }
        for (ColorPalette palette : new ColorPalette[]{worldPalette, getGlobalPalette()}) {
            BiomeColor color = palette.getBiomeColor(id);
            if (color != null) {
                return color;
            }
        }
        return defaultPalette.getBiomeColor(id);
    }

    /**
     * Saves the global or world palette to its file after an edit; the map is made again around
     * the player on the next pass with the new colours.
     */
    public synchronized void save(ColorPalette palette) {
        // worldFile is null until loadPalettes runs; then nothing is written, but the cache is
        // still cleared and the remap still forced.
        File file = palette.getType() == ColorPalette.Type.Global ? getGlobalFile() : worldFile;
        if (palette.getType() != ColorPalette.Type.Default && file != null) {
            // Makes the folder on the first save.
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(palette, writer);
            } catch (Exception e) {
                // A failed write is logged, not thrown.
                Journeymap.getLogger().error("Could not save color palette {}: {}", file, e.toString());
            }
        }
        // Cleared after the write, so the next lookup finds the new colours.
        colors.clear();
        MapPlayerTask.forceNearbyRemap();
    }

    private static File getGlobalFile() {
        return new File(FileHandler.getMinecraftDirectory(), Constants.JOURNEYMAP_DIR + File.separator + "config" + File.separator + FILE_NAME);
    }

    private static ColorPalette load(File file, ColorPalette.Type type) {
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Gson gives null for an empty file, which then falls through to a new palette.
                ColorPalette palette = GSON.fromJson(reader, ColorPalette.class);
                if (palette != null) {
                    return palette;
                }
            } catch (Exception e) {
                // An unreadable file gives an empty palette of the type, after logging.
                Journeymap.getLogger().error("Could not read color palette {}: {}", file, e.toString());
            }
        }
        return new ColorPalette(type);
    }
}
