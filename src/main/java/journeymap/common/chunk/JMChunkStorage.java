package journeymap.common.chunk;

import info.journeymap.shaded.it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;

/**
 * JM-owned on-disk chunk cache.
 * <p>
 * <b>File layout:</b>
 * <ul>
 *   <li>File name: {@code c.<x>.<z>.jmc}</li>
 *   <li>One file per 32×32 chunk region (see {@link JMChunkFile})</li>
 * </ul>
 * <p>
 * <b>Perf features:</b> content-hash dedup of writes,
 * LRU file-handle cache up to {@value #MAX_OPEN_FILES} regions.
 */
public class JMChunkStorage implements AutoCloseable {
    /** Max simultaneously open region file handles. */
    private static final int MAX_OPEN_FILES = 256;
    /** Max entries in the dedup hash map. */
    private static final int MAX_HASH_ENTRIES = 8192;

    private final Path folderPath;
    /** LRU open-file cache keyed by region key (rx, rz packed). */
    private final Long2ObjectLinkedOpenHashMap<JMChunkFile> openFiles = new Long2ObjectLinkedOpenHashMap<>();
    /**
     * Tracks the content hash of the last write per chunk position.
     * Identical writes are skipped. LRU-evicted to prevent unbounded growth.
     */
    private final Map<Long, Long> lastWrittenHashes = Collections.synchronizedMap(
        new LinkedHashMap<Long, Long>(MAX_OPEN_FILES, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
                // Keeps at most 8192 chunk hashes; the map is built in access order, so the least
                // recently read or written position is dropped first. A dropped position only
                // costs one redundant write later, never a skipped one.
                return size() > MAX_HASH_ENTRIES;
            }
        }
    );

    public JMChunkStorage(Path chunkCachePath) {
        this.folderPath = chunkCachePath;
        // A failure is only logged; later reads and writes then fail on their own and return null
        // or log.
        try { Files.createDirectories(chunkCachePath); }
        catch (IOException e) {
            journeymap.common.Journeymap.getLogger()
                .error("JMChunkStorage: failed to create directory: {}", chunkCachePath, e);
        }
        // Clean up legacy .mca files; the current format writes .jmc and .mca files are no longer read.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(chunkCachePath, "*.mca")) {
            for (Path p : stream) {
                Files.deleteIfExists(p);
                journeymap.common.Journeymap.getLogger().info("JMChunkStorage: deleted legacy .mca file: {}", p.getFileName());
            }
        } catch (IOException e) {
            journeymap.common.Journeymap.getLogger().warn("JMChunkStorage: could not clean up legacy .mca files", e);
        }
    }

    /**
     * Read a persisted chunk. Returns null if not on disk or on error.
     */
    @Nullable
    public JMChunkSnapshot read(ChunkCoordIntPair pos, World level) {
        try {
            byte[] raw;
            synchronized (this) {
                JMChunkFile file = getFile(pos, false);
                if (file == null) return null;
                raw = file.readRaw(pos);
            }
            if (raw == null) return null;
            // Seed the dedup hash so an identical later write is skipped.
            lastWrittenHashes.put(ChunkCoordIntPair.func_77272_a(pos.field_77276_a, pos.field_77275_b), contentHash(raw));
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw))) {
                return JMChunkSnapshot.readBinary(in, level, pos);
            }
        } catch (Exception e) {
            journeymap.common.Journeymap.getLogger().error("JMChunkStorage: error reading {}: {}", pos, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Write a chunk to disk. Skips the write if the content hash matches the last write.
     */
    public void write(JMChunkSnapshot snapshot) {
        try {
            // Serialize binary to a byte buffer.
            ByteArrayOutputStream bout = new ByteArrayOutputStream(8192);
            try (DataOutputStream out = new DataOutputStream(bout)) {
                snapshot.writeBinary(out);
            }
            byte[] payload = bout.toByteArray();
            ChunkCoordIntPair pos = snapshot.getChunkPos();
            long key = ChunkCoordIntPair.func_77272_a(pos.field_77276_a, pos.field_77275_b);

            // Content-hash dedup.
            long hash = contentHash(payload);
            Long prev = lastWrittenHashes.get(key);
            // A match only skips the write when this instance wrote or read that exact payload
            // before; after eviction or restart the write goes through again.
            if (prev != null && prev.longValue() == hash) return; // identical — skip

            synchronized (this) {
                JMChunkFile file = getFile(pos, true);
                // A null file means the region could not be opened; the write is dropped and the error
                // has already been logged in getFile.
                if (file == null) return;
                file.writeRaw(pos, payload);
            }
            // The hash is recorded only after writeRaw returns, so a failed write leaves the old
            // hash and the next identical write is retried.
            lastWrittenHashes.put(key, hash);
        } catch (Exception e) {
            journeymap.common.Journeymap.getLogger().error("JMChunkStorage: error writing {}: {}", snapshot.getChunkPos(), e.getMessage(), e);
        }
    }

    /**
     * 64-bit FNV-1a over the bytes; an empty array returns the offset basis unchanged. Equal
     * hashes are taken as equal content, so a collision would skip a real write.
     */
    private static long contentHash(byte[] data) {
        long h = 0xcbf29ce484222325L; // FNV-1a offset
        for (byte b : data) {
            // Masking stops sign extension, so a byte such as -1 folds in as 255.
            h ^= (b & 0xFF);
            h *= 0x100000001b3L;       // FNV-1a prime
        }
        return h;
    }

    /**
     * Flush all open file handles.
     */
    public void flush() {
        // Locks the storage instance, the same lock held by getFile and by reads and writes.
        synchronized (this) {
            for (JMChunkFile f : openFiles.values()) {
                try { f.flush(); }
                catch (IOException e) {
                    journeymap.common.Journeymap.getLogger().warn("JMChunkStorage: flush error", e);
                }
            }
        }
    }

    /**
     * Close all open files.
     */
    @Override
    public void close() {
        synchronized (this) {
            for (JMChunkFile f : openFiles.values()) {
                try { f.close(); }
                catch (IOException e) {
                    journeymap.common.Journeymap.getLogger().warn("JMChunkStorage: close error", e);
                }
            }
            // Handles that threw on close are still dropped from the cache.
            openFiles.clear();
        }
    }

    @Nullable
    private synchronized JMChunkFile getFile(ChunkCoordIntPair pos, boolean create) {
        // Arithmetic shift floors toward negative infinity, so chunk -1 maps to region -1 and
        // chunk 31 to region 0, which plain division by 32 would not give.
        int rx = pos.field_77276_a >> 5; // region = chunk / 32
        int rz = pos.field_77275_b >> 5;
        long key = ChunkCoordIntPair.func_77272_a(rx, rz);
        // LRU bump.
        JMChunkFile existing = openFiles.getAndMoveToFirst(key);
        if (existing != null) return existing;

        Path filePath = folderPath.resolve("c." + rx + "." + rz + ".jmc");
        // Reads never create a region file; a missing file means the chunk was never stored.
        if (!create && !Files.exists(filePath)) return null;

        // Evict LRU if at capacity.
        if (openFiles.size() >= MAX_OPEN_FILES) {
            JMChunkFile evicted = openFiles.removeLast();
            try { evicted.close(); }
            catch (IOException e) {
                journeymap.common.Journeymap.getLogger().warn("JMChunkStorage: error closing evicted region file", e);
            }
        }

        try {
            JMChunkFile file = new JMChunkFile(filePath, rx, rz);
            openFiles.putAndMoveToFirst(key, file);
            return file;
        } catch (IOException e) {
            journeymap.common.Journeymap.getLogger().error("JMChunkStorage: cannot open region file {}: {}", filePath, e.getMessage(), e);
            return null;
        }
    }
}
