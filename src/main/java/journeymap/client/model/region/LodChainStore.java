package journeymap.client.model.region;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import journeymap.common.Journeymap;

import org.apache.logging.log4j.Logger;

/**
 * Two-file LOD texture cache for a single LOD level in one directory.
 *
 * File format (for lod3):
 *   lod3.jmm  -- meta file: 16-byte header + 21-byte entries
 *   lod3.jmd  -- data file: concatenated RGBA tile bytes
 *
 * The (regionX, regionZ) pair is packed as a long key for the index map.
 */
public class LodChainStore {
    private static final Logger logger = Journeymap.getLogger();

    /**
     * Header is int magic at 0, int entry count at 4, long data-file size at 8; appendMetaEntry
     * patches bytes 4..15 in place.
     */
    private static final int HEADER_SIZE = 16;
    /**
     * Little-endian would break the on-disk layout: RandomAccessFile and ByteBuffer both write
     * big-endian, so offsets are 0 rx, 4 rz, 8 offset, 16 length, 20 flags.
     */
    private static final int ENTRY_SIZE  = 21; // int regionX + int regionZ + long byteOffset + int byteLength + byte flags

    private static final byte FLAG_LIVE        = 0;
    private static final byte FLAG_TOMBSTONED  = 1;

    // Per-file parameters
    private final File metaFile;
    private final File dataFile;
    private final int  lodLevel;
    private final int  tileBytes;  // expected raw size = tileSize * tileSize * 4
    private final boolean compressed;

    // In-memory index: maps packed (regionX, regionZ) key -> file entry
    private final ConcurrentHashMap<Long, MetaEntry> index = new ConcurrentHashMap<>();

    // Tombstone count for compaction trigger
    private int tombstoneCount = 0;
    // Total entries written to the meta file (live + tombstoned), tracks file bloat
    private int  fileEntryCount = 0;
    // Last known size of the data file (for meta/data desync detection)
    private long expectedDataSize = 0;

    // Open file handles (null until open() is called)
    private RandomAccessFile metaRaf;
    private FileChannel dataChannel;

    /** Creates a store. Directories are created lazily on open(). */
    public LodChainStore(File dir, int lodLevel) {
        this.lodLevel = lodLevel;

        // Tile edge halves per level, e.g. lod3 gives 64 pixels and 64*64*4 = 16384 bytes; levels
        // above 9 give a zero edge and zero tileBytes.
        int tileSize   = ImageHolder.SIZE >> lodLevel;
        this.tileBytes  = tileSize * tileSize * 4;
        // Only lod0..lod3 store DEFLATE payloads; higher levels store raw tiles and readBytes
        // rejects any length other than tileBytes.
        this.compressed = lodLevel <= 3;

        this.metaFile  = new File(dir, "lod" + lodLevel + ".jmm");
        this.dataFile  = new File(dir, "lod" + lodLevel + ".jmd");
    }

    /** Returns true if the meta file exists (cache has been populated). */
    public static boolean chainFilesExist(File dir, int lodLevel) {
        return new File(dir, "lod" + lodLevel + ".jmm").isFile();
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    /** Opens (or creates) the backing files and loads the in-memory index. */
    public synchronized void open() {
        try {
            metaFile.getParentFile().mkdirs();
            metaRaf     = new RandomAccessFile(metaFile, "rw");
            dataChannel = FileChannel.open(dataFile.toPath(),
                    StandardOpenOption.READ,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.CREATE);

            // A meta file shorter than the header is treated as new and gets a fresh header; the
            // data file is left as it is.
            if (metaRaf.length() >= HEADER_SIZE) {
                loadMeta();
            } else {
                writeMetaHeader();
            }
        } catch (IOException e) {
            logger.warn("LodChainStore: failed to open (lod={}): {}", lodLevel, e.getMessage());
            // On failure both handles end up null, so reads, writes and invalidations become
            // no-ops until open() succeeds again.
            closeSilently();
        }
    }

    /** Compacts (if wasteful) and closes file handles. */
    public synchronized void close() {
        if (metaRaf == null) return;

        try {
            // Compaction only runs when more than a quarter of written entries are tombstones,
            // e.g. 30 of 100 triggers it, 25 of 100 does not.
            if (fileEntryCount > 0 && tombstoneRatio() > 0.25) {
                compact();
            }
        } catch (IOException e) {
            logger.warn("LodChainStore: compaction failed (lod={}): {}", lodLevel, e.getMessage());
        }

        closeSilently();
        index.clear();
        tombstoneCount  = 0;
        fileEntryCount  = 0;
    }

    private void closeSilently() {
        try { if (metaRaf  != null) metaRaf.close();  } catch (IOException ignored) {}
        try { if (dataChannel != null) dataChannel.close(); } catch (IOException ignored) {}
        metaRaf     = null;
        dataChannel = null;
    }

    // -------------------------------------------------------------------------
    // Read / Write
    // -------------------------------------------------------------------------

    /**
     * Returns raw RGBA bytes (tileBytes long) for the given region, or null if not cached.
     * If the data is DEFLATE-compressed, inflates it before returning.
     */
    public byte[] readBytes(int regionX, int regionZ) {
        // Not synchronized: reads go through the positional FileChannel read, which does not move
        // the channel position, so they can run alongside the synchronized writers.
        if (dataChannel == null) return null;

        MetaEntry entry = index.get(packKey(regionX, regionZ));
        if (entry == null || entry.flags == FLAG_TOMBSTONED || entry.byteOffset < 0) return null;
        if (!compressed && entry.byteLength != tileBytes) return null;
        // A compressed level may also hold raw tiles (when deflate did not shrink them), so any
        // length from 1 to tileBytes is accepted.
        if (compressed && (entry.byteLength <= 0 || entry.byteLength > tileBytes)) return null;

        try {
            ByteBuffer buf = ByteBuffer.allocate(entry.byteLength);
            long pos = entry.byteOffset;
            while (buf.hasRemaining()) {
                int n = dataChannel.read(buf, pos + (entry.byteLength - buf.remaining()));
                if (n < 0) throw new IOException("Unexpected EOF");
            }
            // A length equal to tileBytes means the raw fallback was stored; only shorter payloads
            // are inflated.
            return compressed && entry.byteLength < tileBytes
                ? inflate(buf.array(), tileBytes)
                : buf.array();
        } catch (IOException e) {
            logger.warn("LodChainStore: read failed ({},{}): {}", regionX, regionZ, e.getMessage());
            return null;
        }
    }

    /**
     * Writes raw RGBA pixels for the given region, compressing if this level is configured for it.
     * If an existing entry for the region is live it is tombstoned and a new entry is appended.
     */
    public synchronized void writeBytes(int regionX, int regionZ, byte[] pixels) {
        if (dataChannel == null || pixels.length != tileBytes) return;

        try {
            byte[] payload = compressed ? deflate(pixels) : pixels;
            // Deflated output that is not smaller than the raw tile is dropped, so a compressed
            // entry's length alone tells readBytes whether to inflate.
            if (compressed && payload.length >= tileBytes) {
                payload = pixels;
            }

            // Tombstone any previous entry for this region
            MetaEntry existing = index.get(packKey(regionX, regionZ));
            // The old entry is tombstoned before the append; if the append then fails the region
            // reads as missing, never as stale data.
            if (existing != null && existing.flags == FLAG_LIVE) {
                tombstoneEntry(existing);
            }

            // Append data to data file
            long offset = dataChannel.size();
            ByteBuffer buf = ByteBuffer.wrap(payload);
            while (buf.hasRemaining()) {
                dataChannel.write(buf, offset + (payload.length - buf.remaining()));
            }

            // Append meta entry; update data-file size and entry count
            appendMetaEntry(regionX, regionZ, offset, payload.length);

        } catch (IOException e) {
            logger.warn("LodChainStore: write failed ({},{}): {}", regionX, regionZ, e.getMessage());
        }
    }

    /**
     * Tombstone the entry for a region, cheaply preventing future serves
     * without modifying the data file.
     */
    public synchronized void invalidate(int regionX, int regionZ) {
        if (metaRaf == null) return;
        MetaEntry entry = index.get(packKey(regionX, regionZ));
        if (entry != null && entry.flags == FLAG_LIVE) {
            try { tombstoneEntry(entry); }
            catch (IOException e) {
                logger.warn("LodChainStore: invalidate failed ({},{}): {}", regionX, regionZ, e.getMessage());
            }
        }
    }

    // -------------------------------------------------------------------------
    // Meta file internals
    // -------------------------------------------------------------------------

    private void loadMeta() throws IOException {
        metaRaf.seek(0);
        int magic = metaRaf.readInt();
        int expectedMagic = magicForLevel(lodLevel);
        if (magic != expectedMagic) {
            // A magic for another level (or a foreign file) discards both files rather than
            // misreading them.
            logger.debug("LodChainStore: unexpected magic 0x{} in {}, treating as empty (will regenerate)", Integer.toHexString(magic), metaFile);
            resetToEmpty();
            return;
        }

        int count           = metaRaf.readInt();
        long storedDataSize = metaRaf.readLong();

        long maxLiveExtent = 0;
        // Later entries for the same key overwrite earlier ones in the index, so the newest record
        // for a region wins.
        fileEntryCount = count;
        for (int i = 0; i < count; i++) {
            int  rx      = metaRaf.readInt();
            int  rz      = metaRaf.readInt();
            long offset  = metaRaf.readLong();
            int  length  = metaRaf.readInt();
            byte flags   = metaRaf.readByte();

            MetaEntry entry = new MetaEntry(i, offset, length, flags);
            index.put(packKey(rx, rz), entry);

            if (flags == FLAG_TOMBSTONED) {
                tombstoneCount++;
            } else if (offset >= 0) {
                maxLiveExtent = Math.max(maxLiveExtent, offset + length);
            }
        }

        // Validate: data file size must match the stored size and every live entry must fit
        long actualDataSize = dataChannel.size();
        // Any mismatch between recorded and actual data size, or a live entry running past the
        // end, drops the whole level's cache.
        if (storedDataSize != actualDataSize || maxLiveExtent > actualDataSize) {
            logger.warn("LodChainStore: meta/data desync (lod={}): expected dataSize={}, actual={}, maxLiveExtent={}; discarding cache",
                    lodLevel, storedDataSize, actualDataSize, maxLiveExtent);
            resetToEmpty();
            return;
        }

        expectedDataSize = storedDataSize;
    }

    private void writeMetaHeader() throws IOException {
        metaRaf.seek(0);
        int magic = magicForLevel(lodLevel);
        metaRaf.writeInt(magic);
        metaRaf.writeInt(0); // entryCount
        metaRaf.writeLong(0); // dataFileSize
        expectedDataSize = 0;
    }

    private void resetToEmpty() throws IOException {
        index.clear();
        tombstoneCount  = 0;
        fileEntryCount = 0;
        // Truncating the data file keeps it at zero, matching the zero data size the header is
        // reset to.
        if (dataChannel != null) dataChannel.truncate(0);
        writeMetaHeader();
    }

    /**
     * Appends a new live meta entry, initialises it in the index, and updates the
     * on-disk header's entry count and data-file size.
     */
    private void appendMetaEntry(int regionX, int regionZ, long byteOffset, int byteLength) throws IOException {
        // Entries are appended after the last written record; fileEntryCount counts tombstoned
        // records too, so file positions stay stable.
        long pos = HEADER_SIZE + (long) fileEntryCount * ENTRY_SIZE;
        byte[] entryBuf = new byte[ENTRY_SIZE];
        ByteBuffer.wrap(entryBuf)
            .putInt(regionX).putInt(regionZ).putLong(byteOffset).putInt(byteLength).put(FLAG_LIVE);
        metaRaf.seek(pos);
        metaRaf.write(entryBuf);

        // Only update meta after the data write succeeded (callers ensure ordering)
        expectedDataSize = dataChannel.size();
        byte[] headerBuf = new byte[12];
        ByteBuffer.wrap(headerBuf)
            .putInt(fileEntryCount + 1)
            .putLong(expectedDataSize);
        metaRaf.seek(4);
        metaRaf.write(headerBuf);

        MetaEntry entry = new MetaEntry(fileEntryCount, byteOffset, byteLength, FLAG_LIVE);
        index.put(packKey(regionX, regionZ), entry);
        fileEntryCount++;
    }

    private void tombstoneEntry(MetaEntry entry) throws IOException {
        // The flag is the last byte of an entry, so only one byte is rewritten, e.g. entry 3 flag
        // sits at 16 + 3*21 + 20 = 99.
        long flagPos = HEADER_SIZE + (long) entry.fileIndex * ENTRY_SIZE + ENTRY_SIZE - 1;
        metaRaf.seek(flagPos);
        metaRaf.writeByte(FLAG_TOMBSTONED);
        entry.flags = FLAG_TOMBSTONED;
        tombstoneCount++;
    }

    // -------------------------------------------------------------------------
    // Compaction
    // -------------------------------------------------------------------------

    /**
     * Rewrites the data file, packing live entries into contiguous space.
     * Must be called with the store not in use (guarded by caller).
     */
    private void compact() throws IOException {
        File tmpData = new File(dataFile.getParentFile(), dataFile.getName() + ".tmp");
        File tmpMeta = new File(metaFile.getParentFile(), metaFile.getName() + ".tmp");

        int newCount = 0;
        try (FileChannel newDataChannel = FileChannel.open(tmpData.toPath(),
                        StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
             RandomAccessFile newMetaRaf = new RandomAccessFile(tmpMeta, "rw")) {

            // Write placeholder header (will patch entry count at end)
            int magic = magicForLevel(lodLevel);
            newMetaRaf.writeInt(magic);
            newMetaRaf.writeInt(0); // entryCount placeholder
            newMetaRaf.writeLong(0); // dataFileSize placeholder

            long newDataOffset = 0;

            for (Map.Entry<Long, MetaEntry> e : index.entrySet()) {
                MetaEntry me = e.getValue();
                // Tombstoned and negative-offset entries are not copied, so the rewritten files
                // hold only live tiles packed from offset 0.
                if (me.flags != FLAG_LIVE || me.byteOffset < 0) continue;

                // Copy data from old offset to new offset
                for (long transferred = 0; transferred < me.byteLength; ) {
                    // transferTo may move fewer bytes than asked, hence the loop until the full
                    // length is copied.
                    transferred += dataChannel.transferTo(
                        me.byteOffset + transferred, me.byteLength - transferred, newDataChannel);
                }

                // Write updated meta entry
                long key = e.getKey();
                // Unpacks the key built by packKey: high 32 bits are regionX, low 32 bits regionZ.
                newMetaRaf.writeInt((int) (key >> 32));
                newMetaRaf.writeInt((int) key);
                newMetaRaf.writeLong(newDataOffset);
                newMetaRaf.writeInt(me.byteLength);
                newMetaRaf.writeByte(FLAG_LIVE);

                // In-memory entries are repointed to the new layout here, before the swap; they
                // match the files only if the swap succeeds.
                me.fileIndex  = newCount;
                me.byteOffset = newDataOffset;
                newDataOffset += me.byteLength;
                newCount++;
            }

            // Patch entry count and data file size in header
            newMetaRaf.seek(4);
            newMetaRaf.writeInt(newCount);
            newMetaRaf.writeLong(newDataOffset);
        }

        // Handles must be closed before the files are renamed, otherwise the moves can fail on
        // platforms that lock open files.
        closeSilently();

        File bakData = new File(dataFile.getParentFile(), dataFile.getName() + ".bak");
        File bakMeta = new File(metaFile.getParentFile(), metaFile.getName() + ".bak");
        try {
            bakData.delete();
            bakMeta.delete();
            // Originals are moved to .bak first so a failure midway can put them back in the catch
            // below.
            moveFile(dataFile, bakData);
            moveFile(metaFile, bakMeta);
            moveFile(tmpData, dataFile);
            moveFile(tmpMeta, metaFile);
            bakData.delete();
            bakMeta.delete();
        } catch (IOException moveEx) {
            // Roll back: restore originals
            logger.warn("LodChainStore: compact swap failed (lod={}): {}", lodLevel, moveEx.getMessage());
            try {
                if (bakData.exists()) moveFile(bakData, dataFile);
                if (bakMeta.exists()) moveFile(bakMeta, metaFile);
            } catch (IOException rollbackEx) {
                logger.warn("LodChainStore: compact rollback failed (lod={}): {}", lodLevel, rollbackEx.getMessage());
            }
            tmpData.delete();
            tmpMeta.delete();
            throw moveEx;
        }

        // Reopen channels
        metaRaf     = new RandomAccessFile(metaFile, "rw");
        dataChannel = FileChannel.open(dataFile.toPath(),
                StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.CREATE);

        tombstoneCount = 0;
        fileEntryCount = newCount;
        expectedDataSize = dataChannel.size();
    }

    private static void moveFile(File src, File dst) throws IOException {
        try {
            // Atomic rename is tried first; where the filesystem refuses it, a plain replacing
            // move is used.
            Files.move(src.toPath(), dst.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicEx) {
            Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private double tombstoneRatio() {
        return fileEntryCount == 0 ? 0 : (double) tombstoneCount / fileEntryCount;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static byte[] deflate(byte[] input) throws IOException {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
        deflater.setInput(input);
        deflater.finish();

        // Initial buffer guesses a 4:1 ratio; ByteArrayOutputStream grows if output is larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length / 4);
        byte[] tmp = new byte[65536];
        while (!deflater.finished()) {
            baos.write(tmp, 0, deflater.deflate(tmp));
        }
        deflater.end();
        return baos.toByteArray();
    }

    private static byte[] inflate(byte[] input, int expectedSize) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(input);

        byte[] output = new byte[expectedSize];
        try {
            int n = inflater.inflate(output);
            // A stream that inflates to fewer bytes than a full tile is reported as an
            // IOException, so readBytes returns null for it.
            if (n != expectedSize) {
                throw new IOException("Inflated size mismatch: expected " + expectedSize + ", got " + n);
            }
            return output;
        } catch (DataFormatException e) {
            throw new IOException("DEFLATE corruption: " + e.getMessage(), e);
        } finally {
            inflater.end();
        }
    }

    // Deterministic magic: 0x4A4D4C40 base + level index
    private static int magicForLevel(int lod) {
        return 0x4A4D4C40 + lod;
    }

    private static long packKey(int regionX, int regionZ) {
        // Masking regionZ stops sign extension from overwriting regionX's bits, e.g. (1,-1) packs
        // to 0x00000001FFFFFFFF.
        return ((long) regionX << 32) | (regionZ & 0xFFFFFFFFL);
    }

    // -------------------------------------------------------------------------
    // Inner class
    // -------------------------------------------------------------------------

    private static class MetaEntry {
        int  fileIndex;
        long byteOffset;
        int  byteLength;
        byte flags;

        MetaEntry(int fileIndex, long byteOffset, int byteLength, byte flags) {
            this.fileIndex  = fileIndex;
            this.byteOffset = byteOffset;
            this.byteLength = byteLength;
            this.flags      = flags;
        }
    }
}
