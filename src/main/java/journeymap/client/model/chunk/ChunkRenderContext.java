package journeymap.client.model.chunk;

import java.util.Arrays;

import javax.annotation.Nullable;

import journeymap.client.data.DataCache;

/**
 * Holds a 3×3 grid of chunk metadata while rendering one chunk.
 *
 * <p>
 * Call {@link #begin(ChunkMD)} before rendering a chunk and {@link #end()} afterward.
 * Cross-chunk neighbor lookups stay on this thread and avoid repeated {@link DataCache}
 * hash probes.
 */
public final class ChunkRenderContext {
    /**
     * ThreadLocal gives each thread its own context, so grids from different rendering threads
     * never mix and no locking is needed.
     */
    private static final ThreadLocal<ChunkRenderContext> ACTIVE = ThreadLocal.withInitial(ChunkRenderContext::new);

    private final ChunkMD[] chunks = new ChunkMD[9];

    /**
     * Kept apart from chunks so a null result for an unloaded neighbor is cached too; without it,
     * each lookup of a missing neighbor would query DataCache again.
     */
    private final boolean[] resolved = new boolean[9];

    private int centerChunkX, centerChunkZ;

    private boolean active;

    private ChunkRenderContext() {
    }

    public static ChunkRenderContext instance() {
        return ACTIVE.get();
    }

    /**
     * Start a new render context centered on the given chunk.
     */
    public void begin(ChunkMD center) {
        // Clears the previous center's grid so no neighbor from an earlier chunk is returned for
        // the new one.
        Arrays.fill(chunks, null);
        Arrays.fill(resolved, false);
        centerChunkX = center.getCoord().field_77276_a;
        centerChunkZ = center.getCoord().field_77275_b;
        // Pre-seed the center -- always available without a DataCache lookup.
        chunks[4] = center;
        resolved[4] = true;
        active = true;
    }

    /**
     * End the current render context and release cached references.
     */
    public void end() {
        active = false;
        Arrays.fill(chunks, null);
        Arrays.fill(resolved, false);
    }

    /**
     * Return cached {@link ChunkMD} for the given chunk coordinate, or {@code null} if not loaded.
     * <p>
     * Chunks within the 3×3 grid around the center are resolved on first request and cached for the
     * lifetime of the context. Chunks outside the grid fall through to {@link DataCache}.
     *
     * @param coordLong packed chunk coord (X in the low 32 bits, Z in the high 32 bits).
     */
    @Nullable
    public ChunkMD getChunkMD(long coordLong) {
        // Before begin or after end, every lookup goes straight to DataCache and nothing is
        // cached.
        if (!active) {
            return DataCache.INSTANCE.getChunkMD(coordLong);
        }

        // The int cast keeps the low 32 bits as X. The +1 maps the center to 1, so a valid offset
        // falls in 0..2. For center (10, -5) and coord (11, -6), dx=2, dz=0 and index=2.
        int dx = (int) coordLong - centerChunkX + 1;
        int dz = (int) (coordLong >> 32) - centerChunkZ + 1;

        // Inside 3×3 grid -- O(1) lookup.
        if (dx >= 0 && dx <= 2 && dz >= 0 && dz <= 2) {
            // Row-major grid where the center (dx=1, dz=1) is index 4.
            int index = dz * 3 + dx;
            if (!resolved[index]) {
                chunks[index] = DataCache.INSTANCE.getChunkMD(coordLong);
                resolved[index] = true;
            }
            return chunks[index];
        }

        // Outside 3×3 grid (2+ chunks away) -- fall through.
        return DataCache.INSTANCE.getChunkMD(coordLong);
    }
}
