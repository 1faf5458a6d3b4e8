package journeymap.client.model.chunk;

import javax.annotation.Nullable;

import journeymap.client.JourneymapClient;
import journeymap.common.chunk.JMChunkSnapshot;

import net.minecraft.block.Block;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.network.PacketBuffer;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.NibbleArray;

/**
 * Chunk metadata backed by a {@link JMChunkSnapshot} instead of a full MC {@link Chunk}.
 *
 * <p>
 * Provides column height lookups from the snapshot and section-local block light.
 *
 * <p>
 * A dummy Chunk is created at construction time so that the parent constructor succeeds.
 * The real block data lives in the snapshot.
 */
public class SnapshotChunkMD extends ChunkMD {

    private final JMChunkSnapshot snapshot;

    public SnapshotChunkMD(WorldClient level, JMChunkSnapshot snapshot, boolean forceRetain) {
        // The parent constructor needs a Chunk, so an empty one is built at the snapshot's
        // position. Block data is read from the snapshot only.
        super(new Chunk(level, snapshot.getChunkPos().field_77276_a, snapshot.getChunkPos().field_77275_b), forceRetain);
        this.snapshot = snapshot;
    }

    @Override
    public boolean hasChunk() {
        return snapshot != null;
    }

    @Override
    public boolean hasLevelChunk() {
        return false;
    }

    @Override
    @Nullable
    public JMChunkSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Serialize this metadata to the network buffer.
     */
    public void encode(PacketBuffer buf) {
        snapshot.encode(buf);
    }

    /**
     * Deserialize metadata from the network buffer.
     */
    @Nullable
    public static SnapshotChunkMD decode(PacketBuffer buf, WorldClient level) {
        JMChunkSnapshot snapshot = JMChunkSnapshot.decode(buf, level);
        // Returns null when the snapshot cannot be decoded, so callers must check for null.
        if (snapshot == null) {
            return null;
        }
        return new SnapshotChunkMD(level, snapshot, false);
    }

    @Override
    public Block getBlock(int localX, int y, int localZ) {
        return snapshot.getBlock(localX & 0xF, y, localZ & 0xF);
    }

    @Override
    public int getBlockMeta(int localX, int y, int localZ) {
        return snapshot.getBlockMetadata(localX & 0xF, y, localZ & 0xF);
    }

    @Override
    public Block getBlockWorld(int worldX, int y, int worldZ) {
        // World coordinates are masked to 0..15 within the chunk, for example worldX -17 gives 15.
        return snapshot.getBlock(worldX & 0xF, y, worldZ & 0xF);
    }

    @Override
    public int getBlockMetaWorld(int worldX, int y, int worldZ) {
        return snapshot.getBlockMetadata(worldX & 0xF, y, worldZ & 0xF);
    }

    @Override
    @Nullable
    public BiomeGenBase getBiomeHolder(int worldX, int worldZ) {
        // The biome is always read at y 0.
        return snapshot.getBiomeHolder(worldX & 0xF, 0, worldZ & 0xF);
    }

    @Override
    public int getPrecipitationHeight(int localX, int localZ) {
        // Coordinates are passed unmasked, so they must already be in 0..15.
        return getSnapshotHeight(localX, localZ);
    }

    @Override
    public int getPrecipitationHeightWorld(int worldX, int worldZ) {
        return getSnapshotHeight(worldX & 0xF, worldZ & 0xF);
    }

    @Override
    public int getHeight(int worldX, int worldZ) {
        return getSnapshotHeight(worldX & 0xF, worldZ & 0xF);
    }

    /**
     * Read the column height from the snapshot, respecting the "ignore heightmaps" setting.
     */
    private int getSnapshotHeight(int localX, int localZ) {
        // With heightmaps ignored, every column reports the world's func_72940_L value instead of
        // the snapshot height.
        if (JourneymapClient.getInstance().getCoreProperties().ignoreHeightmaps.get()) {
            return getWorld().func_72940_L();
        }
        return snapshot.getHeight(localX, localZ);
    }

    @Override
    public int getSavedLightValue(int localX, int y, int localZ) {
        // Converts y to a section number offset by the snapshot's lowest section. The shift
        // floors, so y=-10 is section -1, which is index 3 when the minimum section is -4.
        int sectionIdx = (y >> 4) - snapshot.getMinSectionY();
        NibbleArray sectionLight = snapshot.getBlockLight(sectionIdx);
        if (sectionLight != null) {
            // Any exception from the nibble read yields light 0 instead of propagating.
            try {
                return sectionLight.func_76582_a(localX, y & 0xF, localZ);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public boolean canBlockSeeTheSky(int localX, int y, int localZ) {
        // Uses the raw snapshot height and does not apply the ignoreHeightmaps setting.
        return y >= snapshot.getHeight(localX, localZ);
    }

}
