package journeymap.common.chunk;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import journeymap.client.io.FileHandler;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;

/**
 * Stored chunk snapshots, read on demand from the {@link JMChunkStorage} of the current world's
 * dimension ({@code DIM<dimension>/chunks} in the mod's folder for the world) and kept in memory,
 * the most recently used {@value #MAX_CACHED} of them.
 */
public enum JMChunkCache {
    INSTANCE;

    private static final int MAX_CACHED = 1024;
    /** A region's chunk file name: {@code c.<regionX>.<regionZ>.jmc}. */
    private static final Pattern REGION_FILE = Pattern.compile("c\\.(-?\\d+)\\.(-?\\d+)\\.jmc");

    private final Map<Long, JMChunkSnapshot> snapshots = new LinkedHashMap<Long, JMChunkSnapshot>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, JMChunkSnapshot> eldest) {
            return size() > MAX_CACHED;
        }
    };
    private Path storagePath;
    private JMChunkStorage storage;

    /**
     * The stored snapshot of the chunk holding block x, z in the world; null when none was stored
     * or no world folder is known.
     */
    @Nullable
    public synchronized JMChunkSnapshot getOrLoad(int blockX, int blockZ, World world) {
        JMChunkStorage current = getStorage(world);
        if (current == null) {
            return null;
        }
        ChunkCoordIntPair pos = new ChunkCoordIntPair(blockX >> 4, blockZ >> 4);
        long key = ChunkCoordIntPair.func_77272_a(pos.field_77276_a, pos.field_77275_b);
        JMChunkSnapshot snapshot = snapshots.get(key);
        if (snapshot == null) {
            snapshot = current.read(pos, world);
            if (snapshot != null) {
                snapshots.put(key, snapshot);
            }
        }
        return snapshot;
    }

    /**
     * Keeps the snapshot, of a chunk of the world, in memory and stores it in the world's
     * dimension's storage.
     */
    public synchronized void store(JMChunkSnapshot snapshot, World world) {
        JMChunkStorage current = getStorage(world);
        if (current != null) {
            ChunkCoordIntPair pos = snapshot.getChunkPos();
            snapshots.put(ChunkCoordIntPair.func_77272_a(pos.field_77276_a, pos.field_77275_b), snapshot);
            current.write(snapshot);
        }
    }

    /**
     * The regions (x and z, in regions of 32×32 chunks) the world's dimension has stored chunks
     * in.
     */
    public synchronized List<int[]> getStoredRegions(World world) {
        List<int[]> regions = new ArrayList<>();
        String[] names = getStorage(world) == null ? null : storagePath.toFile().list();
        for (String name : names == null ? new String[0] : names) {
            Matcher matcher = REGION_FILE.matcher(name);
            if (matcher.matches()) {
                regions.add(new int[]{Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))});
            }
        }
        return regions;
    }

    /** Writes out and closes the storage and forgets the snapshots; the next use opens it again. */
    public synchronized void close() {
        if (storage != null) {
            storage.close();
        }
        storage = null;
        storagePath = null;
        snapshots.clear();
    }

    /**
     * The storage for the world's dimension; a storage for another folder (another world or
     * dimension) is closed and its snapshots forgotten.
     */
    @Nullable
    private JMChunkStorage getStorage(World world) {
        File worldDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());
        if (worldDir == null) {
            return null;
        }
        Path path = new File(worldDir, "DIM" + DimensionHelper.getDimension(world) + File.separator + "chunks").toPath();
        if (!path.equals(storagePath)) {
            if (storage != null) {
                storage.close();
            }
            snapshots.clear();
            storage = new JMChunkStorage(path);
            storagePath = path;
        }
        return storage;
    }
}
