package journeymap.common.chunk;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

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
