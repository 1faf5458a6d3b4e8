package journeymap.common.chunk;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.annotation.Nullable;

import net.minecraft.world.ChunkCoordIntPair;

/**
 * One region's file of the chunk cache: up to 32×32 chunks' payloads.
 * <p>
 * Layout: a header of 1024 entries (one per chunk, index {@code (z & 31) * 32 + (x & 31)}), each
 * an 8-byte offset and a 4-byte length (0 = absent), then the payloads. A payload that fits in its
 * old place is written over it; a longer one is appended at the end of the file.
 */
public class JMChunkFile implements AutoCloseable {
    private static final int ENTRIES = 1024;
    private static final int ENTRY_BYTES = 12;
    /**
     * 1024 entries of 12 bytes make a 12288-byte header, so payloads never start before byte
     * 12288.
     */
    private static final int HEADER_BYTES = ENTRIES * ENTRY_BYTES;

    private final FileChannel channel;
    private final long[] offsets = new long[ENTRIES];
    private final int[] lengths = new int[ENTRIES];
    private final int regionX;
    private final int regionZ;

    public JMChunkFile(Path path, int regionX, int regionZ) throws IOException {
        this.regionX = regionX;
        this.regionZ = regionZ;
        this.channel = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
        if (channel.size() < HEADER_BYTES) {
            // A new (or cut-short) file gets an empty header.
            channel.write(ByteBuffer.allocate(HEADER_BYTES), 0);
        } else {
            ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES);
            readFully(header, 0);
            // After readFully the position sits at the end of the buffer; flip returns it to 0 so
            // the loop reads the entries from the start.
            header.flip();
            for (int i = 0; i < ENTRIES; i++) {
                offsets[i] = header.getLong();
                lengths[i] = header.getInt();
            }
        }
    }

    /** The chunk's payload, or null when the file holds none for it. */
    @Nullable
    public synchronized byte[] readRaw(ChunkCoordIntPair pos) throws IOException {
        int index = index(pos);
        // A length of 0 marks a chunk the file has never stored.
        if (lengths[index] <= 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(lengths[index]);
        readFully(buffer, offsets[index]);
        return buffer.array();
    }

    /** Stores the chunk's payload, replacing any it had. */
    public synchronized void writeRaw(ChunkCoordIntPair pos, byte[] payload) throws IOException {
        int index = index(pos);
        // The old place is reused only when there is one and the new payload fits in it. Otherwise
        // the payload is appended, never inside the header. A shorter payload leaves old bytes
        // behind it, but the stored length keeps reads from reaching them.
        long offset = lengths[index] > 0 && payload.length <= lengths[index] ? offsets[index] : Math.max(HEADER_BYTES, channel.size());
        ByteBuffer data = ByteBuffer.wrap(payload);
        // A channel write may take only part of the buffer, so writing continues from offset +
        // position until all is written.
        while (data.hasRemaining()) {
            channel.write(data, offset + data.position());
        }
        // The entry changes only after the whole payload is written, so a failed write leaves the
        // old offset and length in place.
        offsets[index] = offset;
        lengths[index] = payload.length;
        ByteBuffer entry = ByteBuffer.allocate(ENTRY_BYTES);
        entry.putLong(offset).putInt(payload.length).flip();
        while (entry.hasRemaining()) {
            // Entry i sits at i * 12; for example, index 33 covers bytes 396..407.
            channel.write(entry, (long) index * ENTRY_BYTES + entry.position());
        }
    }

    public synchronized void flush() throws IOException {
        channel.force(false);
    }

    @Override
    public synchronized void close() throws IOException {
        channel.close();
    }

    private int index(ChunkCoordIntPair pos) {
        // The shift also works for negative chunks: chunk x -1 is in region -1, and its x & 31 is
        // 31.
        if (pos.field_77276_a >> 5 != regionX || pos.field_77275_b >> 5 != regionZ) {
            throw new IllegalArgumentException("Chunk " + pos + " is not in region " + regionX + "," + regionZ);
        }
        // For example, chunk (33, -1) in region (1, -1) gives (31) * 32 + 1 = 993.
        return (pos.field_77275_b & 31) * 32 + (pos.field_77276_a & 31);
    }

    private void readFully(ByteBuffer buffer, long position) throws IOException {
        while (buffer.hasRemaining()) {
            // A read returns -1 at end of file, so an entry pointing past the end throws instead
            // of looping forever.
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("Unexpected end of chunk file at " + (position + buffer.position()));
            }
        }
    }
}
