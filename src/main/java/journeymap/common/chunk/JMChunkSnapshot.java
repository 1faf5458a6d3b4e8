package journeymap.common.chunk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.annotation.Nullable;

import journeymap.client.model.map.MapType;
import journeymap.common.Journeymap;

import net.minecraft.block.Block;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.init.Blocks;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.MathHelper;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.NibbleArray;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/**
 * A copy of what the map needs from one chunk: block ids and metadata, block light, the height
 * map and the biomes. It stays readable after the chunk is unloaded, is stored by
 * {@link JMChunkStorage} and can travel in a packet.
 * <p>
 * Coordinates x and z are taken within the chunk (only their low 4 bits count), y from the
 * world's bottom (section 0 covers y 0..15).
 * <p>
 * Binary form: version byte, height map (256 ints), biome ids (256 bytes), the number of
 * non-empty sections, then for each its index (byte), 4096 block ids (shorts), 2048 bytes of
 * metadata nibbles and 2048 bytes of block light nibbles.
 */
public class JMChunkSnapshot {
    private static final int VERSION = 1;
    /**
     * 16 sections of 16 blocks cover y 0..255.
     */
    private static final int SECTIONS = 16;

    private final ChunkCoordIntPair pos;
    private final World level;
    private final int[] heightMap;
    private final byte[] biomes;
    /** Per section: block ids by index y << 8 | z << 4 | x; null for an empty section. */
    private final short[][] blockIds = new short[SECTIONS][];
    private final NibbleArray[] metadata = new NibbleArray[SECTIONS];
    private final NibbleArray[] blockLight = new NibbleArray[SECTIONS];

    /**
     * Copies the chunk's data.
     */
    public JMChunkSnapshot(Chunk chunk) {
        this.pos = new ChunkCoordIntPair(chunk.field_76635_g, chunk.field_76647_h);
        this.level = chunk.field_76637_e;
        // The arrays are cloned so later changes to the loaded chunk do not show in the snapshot.
        this.heightMap = chunk.field_76634_f.clone();
        this.biomes = chunk.func_76605_m().clone();
        ExtendedBlockStorage[] storages = chunk.func_76587_i();
        for (int s = 0; s < SECTIONS; s++) {
            ExtendedBlockStorage storage = storages[s];
            // Skipped sections keep null arrays, and the getters read them as air, metadata 0 and
            // no light.
            if (storage == null || storage.func_76663_a()) {
                continue;
            }
            short[] ids = new short[4096];
            // 4096 entries of 4 bits fill 2048 bytes, the size the binary form writes and reads.
            NibbleArray meta = new NibbleArray(4096, 4);
            for (int i = 0; i < 4096; i++) {
                // For example, i = 291 gives x 3, z 2, y 1, the same index layout that getBlock
                // uses.
                int x = i & 15, z = i >> 4 & 15, y = i >> 8;
                ids[i] = (short) Block.func_149682_b(storage.func_150819_a(x, y, z));
                meta.func_76581_a(x, y, z, storage.func_76665_b(x, y, z));
            }
            blockIds[s] = ids;
            metadata[s] = meta;
            // The light bytes are cloned so later light updates do not reach the snapshot.
            blockLight[s] = new NibbleArray(storage.func_76661_k().field_76585_a.clone(), 4);
        }
    }

    /**
     * Used only by readBinary. The section arrays start null and are filled for each section read.
     */
    private JMChunkSnapshot(ChunkCoordIntPair pos, World level, int[] heightMap, byte[] biomes) {
        this.pos = pos;
        this.level = level;
        this.heightMap = heightMap;
        this.biomes = biomes;
    }

    public ChunkCoordIntPair getChunkPos() {
        return pos;
    }

    /**
     * The size is 1282 + 12289 bytes per section. Four sections come to 50438 bytes.
     */
    public void writeBinary(DataOutputStream out) throws IOException {
        out.writeByte(VERSION);
        for (int h : heightMap) {
            out.writeInt(h);
        }
        out.write(biomes);
        // The count goes first so the reader knows how many sections follow. At most 16 fits in
        // one byte.
        int count = 0;
        for (short[] ids : blockIds) {
            if (ids != null) {
                count++;
            }
        }
        out.writeByte(count);
        for (int s = 0; s < SECTIONS; s++) {
            if (blockIds[s] == null) {
                continue;
            }
            // Each section carries its own index, so empty sections need not be written at all.
            out.writeByte(s);
            for (short id : blockIds[s]) {
                out.writeShort(id);
            }
            // Both constructors set metadata and light together with blockIds, so neither is null
            // here.
            out.write(metadata[s].field_76585_a);
            out.write(blockLight[s].field_76585_a);
        }
    }

    /**
     * Reads a snapshot written by {@link #writeBinary} for the chunk at pos.
     */
    public static JMChunkSnapshot readBinary(DataInputStream in, World level, ChunkCoordIntPair pos) throws IOException {
        // The version is checked before anything else is read, so data in an unknown layout is
        // rejected at once.
        int version = in.readUnsignedByte();
        if (version != VERSION) {
            throw new IOException("Unknown chunk snapshot version " + version);
        }
        int[] heightMap = new int[256];
        for (int i = 0; i < heightMap.length; i++) {
            heightMap[i] = in.readInt();
        }
        byte[] biomes = new byte[256];
        in.readFully(biomes);
        JMChunkSnapshot snapshot = new JMChunkSnapshot(pos, level, heightMap, biomes);
        int count = in.readUnsignedByte();
        for (int n = 0; n < count; n++) {
            int s = in.readUnsignedByte();
            short[] ids = new short[4096];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readShort();
            }
            byte[] meta = new byte[2048];
            in.readFully(meta);
            byte[] light = new byte[2048];
            in.readFully(light);
            snapshot.blockIds[s] = ids;
            snapshot.metadata[s] = new NibbleArray(meta, 4);
            snapshot.blockLight[s] = new NibbleArray(light, 4);
        }
        return snapshot;
    }

    /**
     * Writes the chunk's position, then the binary form with its length (VarInt) first.
     */
    public void encode(PacketBuffer buf) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(8192);
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writeBinary(out);
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
        // The position goes before the length-prefixed data; decode reads them in the same order.
        buf.writeInt(pos.field_77276_a);
        buf.writeInt(pos.field_77275_b);
        buf.func_150787_b(bytes.size());
        buf.writeBytes(bytes.toByteArray());
    }

    /**
     * Reads a snapshot written by {@link #encode}; null when its data cannot be read.
     */
    @Nullable
    public static JMChunkSnapshot decode(PacketBuffer buf, WorldClient level) {
        ChunkCoordIntPair pos = new ChunkCoordIntPair(buf.readInt(), buf.readInt());
        // The length prefix sizes the array, so exactly this snapshot's bytes are taken from the
        // buffer.
        byte[] payload = new byte[buf.func_150792_a()];
        buf.readBytes(payload);
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload))) {
            return readBinary(in, level, pos);
        } catch (IOException e) {
            Journeymap.getLogger().warn("Unreadable chunk snapshot {}: {}", pos, e.getMessage());
            return null;
        }
    }

    /** The y above the column's highest block. */
    public int getHeight(int x, int z) {
        // For example, x 3 and z 2 give index 35. Only the low 4 bits count, so x -1 reads as 15.
        return heightMap[(z & 15) << 4 | (x & 15)];
    }

    /**
     * The column's height for the map type. For an underground map with a slice: the highest
     * block at or under the slice's top that has air above it (a block on the world's top layer
     * counts), or the slice's top when there is none. Otherwise the height map's value.
     */
    public int getHeight(int x, int z, @Nullable MapType mapType) {
        if (mapType == null || !mapType.isUnderground() || mapType.vSlice == null) {
            return getHeight(x, z);
        }
        int maxY = level.func_72800_K() - 1;
        // + binds tighter than <<, so slice 2 gives (3 << 4) - 1 = 47. The result is clamped to
        // 0..maxY.
        int sliceTopY = MathHelper.func_76125_a((mapType.vSlice + 1 << 4) - 1, getMinBuildHeight(), maxY);
        for (int y = sliceTopY; y >= getMinBuildHeight(); y--) {
            // A block on the top layer has no y + 1 to check, so it counts as having air above it.
            if (getBlock(x, y, z) != Blocks.field_150350_a
                    && (y >= maxY || getBlock(x, y + 1, z) == Blocks.field_150350_a)) {
                return y;
            }
        }
        return sliceTopY;
    }

    /** The world's lowest y. */
    public int getMinBuildHeight() {
        return 0;
    }

    /** The index of the lowest section (the one holding y 0). */
    public int getMinSectionY() {
        return 0;
    }

    public Block getBlock(int x, int y, int z) {
        int s = y >> 4;
        // A y below 0 or above the sections, or an empty section, reads as air, so callers may
        // probe past the column's ends.
        if (s < 0 || s >= SECTIONS || blockIds[s] == null) {
            return Blocks.field_150350_a;
        }
        return Block.func_149729_e(blockIds[s][(y & 15) << 8 | (z & 15) << 4 | (x & 15)]);
    }

    public int getBlockMetadata(int x, int y, int z) {
        int s = y >> 4;
        if (s < 0 || s >= SECTIONS || metadata[s] == null) {
            return 0;
        }
        return metadata[s].func_76582_a(x & 15, y & 15, z & 15);
    }

    /** The column's biome (biomes do not vary with y here); null for an unknown id. */
    @Nullable
    public BiomeGenBase getBiomeHolder(int x, int y, int z) {
        // The & 255 keeps ids 128..255, which are stored as negative bytes, positive.
        return BiomeGenBase.func_150568_d(biomes[(z & 15) << 4 | (x & 15)] & 255);
    }

    /** The section's block light; null for an empty or missing section. */
    @Nullable
    public NibbleArray getBlockLight(int section) {
        // An out-of-range section gives null instead of throwing.
        return section < 0 || section >= SECTIONS ? null : blockLight[section];
    }
}
