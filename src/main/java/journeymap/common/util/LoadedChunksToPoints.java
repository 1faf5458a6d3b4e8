package journeymap.common.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import journeymap.api.v2.common.util.BlockPos;

import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.chunk.Chunk;

/**
 * Turns a world's loaded chunks into outline polygons, one set per kind of loaded chunk. The kinds
 * follow what 1.7.10 does with a loaded chunk:
 * <ul>
 * <li>inaccessible: loaded, but its terrain is not populated yet (it waits for its neighbours);</li>
 * <li>full: loaded and populated;</li>
 * <li>block: full, with its 8 neighbours loaded, so scheduled block updates (which need the chunks
 * within 8 blocks) run in all of it;</li>
 * <li>entity: full, with every chunk within 2 loaded, so entities in it (which update only when
 * the chunks within 32 blocks are loaded) are ticked.</li>
 * </ul>
 * Each 4-connected group of chunks of a kind becomes one polygon: its outer ring and the rings of
 * the unloaded areas it encloses. Corners are block positions packed by {@link BlockPos#asLong()}
 * at y 0.
 */
public final class LoadedChunksToPoints {
    /**
     * Corners are traced in chunk units and scaled by this to block positions in toPoints.
     */
    private static final int CHUNK_SIZE = 16;
    /** Unit steps in x and z, counter-clockwise: +x, +z, -x, -z. */
    private static final int[][] DIRECTIONS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};

    private LoadedChunksToPoints() {
    }

    public record Points(List<Long> points) {
    }

    public record Polygon(Points outerArea, List<Points> holes) {
    }

    /**
     * Each list holds one polygon per 4-connected group of that kind, so a kind with no chunks
     * gives an empty list.
     */
    public record PolygonData(List<Polygon> full, List<Polygon> entity, List<Polygon> block, List<Polygon> inaccessible) {
    }

    public static PolygonData recalculateChunks(Collection<Chunk> chunks) {
        // loaded holds every given chunk, and full and inaccessible split it by the chunk's flag,
        // so each chunk lands in exactly one of the two.
        Set<ChunkCoordIntPair> loaded = new HashSet<>();
        Set<ChunkCoordIntPair> full = new HashSet<>();
        Set<ChunkCoordIntPair> inaccessible = new HashSet<>();
        for (Chunk chunk : chunks) {
            // The sets drop a chunk that is given twice.
            ChunkCoordIntPair pos = new ChunkCoordIntPair(chunk.field_76635_g, chunk.field_76647_h);
            loaded.add(pos);
            (chunk.field_76646_k ? full : inaccessible).add(pos);
        }
        Set<ChunkCoordIntPair> block = new HashSet<>();
        Set<ChunkCoordIntPair> entity = new HashSet<>();
        // Only full chunks are tested, but a neighbour counts as soon as it is loaded, even if it
        // is inaccessible.
        for (ChunkCoordIntPair pos : full) {
            // Radius 1 checks the 3 by 3 square around pos, itself included, and radius 2 checks
            // the 5 by 5 square.
            if (allLoaded(loaded, pos, 1)) {
                block.add(pos);
            }
            // The 5 by 5 square holds the 3 by 3 one, so every entity chunk is also a block chunk.
            if (allLoaded(loaded, pos, 2)) {
                entity.add(pos);
            }
        }
        // The argument order follows the record: full, entity, block, inaccessible.
        return new PolygonData(toPolygons(full), toPolygons(entity), toPolygons(block), toPolygons(inaccessible));
    }

    private static boolean allLoaded(Set<ChunkCoordIntPair> loaded, ChunkCoordIntPair pos, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (!loaded.contains(new ChunkCoordIntPair(pos.field_77276_a + dx, pos.field_77275_b + dz))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<Polygon> toPolygons(Set<ChunkCoordIntPair> cells) {
        List<Polygon> polygons = new ArrayList<>();
        Set<ChunkCoordIntPair> seen = new HashSet<>();
        for (ChunkCoordIntPair start : cells) {
            // Marking start here keeps component from queueing it again, and the shared seen set
            // means each group is traced once.
            if (seen.add(start)) {
                polygons.add(outline(component(cells, start, seen)));
            }
        }
        return polygons;
    }

    /** The chunks 4-connected to start. */
    private static Set<ChunkCoordIntPair> component(Set<ChunkCoordIntPair> cells, ChunkCoordIntPair start, Set<ChunkCoordIntPair> seen) {
        // A cell is marked seen when it is queued, not when it is taken, so no cell is queued
        // twice.
        Set<ChunkCoordIntPair> component = new HashSet<>();
        Deque<ChunkCoordIntPair> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            ChunkCoordIntPair pos = queue.poll();
            component.add(pos);
            for (int[] d : DIRECTIONS) {
                ChunkCoordIntPair next = new ChunkCoordIntPair(pos.field_77276_a + d[0], pos.field_77275_b + d[1]);
                if (cells.contains(next) && seen.add(next)) {
                    queue.add(next);
                }
            }
        }
        return component;
    }

    /**
     * Traces the boundary edges of the chunk squares (counter-clockwise around each square, so the
     * chunks are on the left) into rings. Where two rings touch at a corner, the trace turns right,
     * which keeps the outer ring and each hole's ring apart. The outer ring winds
     * counter-clockwise, holes clockwise.
     */
    private static Polygon outline(Set<ChunkCoordIntPair> cells) {
        // Edge start corner -> directions of the boundary edges leaving it.
        Map<ChunkCoordIntPair, List<Integer>> edges = new HashMap<>();
        // An edge is kept only where the neighbouring square lies outside the group, so sides
        // shared by two of its chunks drop out.
        for (ChunkCoordIntPair cell : cells) {
            int x = cell.field_77276_a;
            int z = cell.field_77275_b;
            // The square's corners counter-clockwise from (x, z); side i runs in DIRECTIONS[i].
            int[][] corners = {{x, z}, {x + 1, z}, {x + 1, z + 1}, {x, z + 1}};
            for (int side = 0; side < 4; side++) {
                // The neighbour across side i lies in direction i - 1 (rotated clockwise).
                int[] out = DIRECTIONS[(side + 3) % 4];
                if (!cells.contains(new ChunkCoordIntPair(x + out[0], z + out[1]))) {
                    // Edges are keyed by their start corner, and a corner where two squares meet
                    // only diagonally gets two edges.
                    edges.computeIfAbsent(new ChunkCoordIntPair(corners[side][0], corners[side][1]), k -> new ArrayList<>()).add(side);
                }
            }
        }
        Points outer = null;
        List<Points> holes = new ArrayList<>();
        while (!edges.isEmpty()) {
            // Any edge left over starts a new ring, and tracing removes each edge it takes, so the
            // loop ends.
            ChunkCoordIntPair start = edges.keySet().iterator().next();
            int startDirection = edges.get(start).get(0);
            List<int[]> ring = new ArrayList<>();
            ChunkCoordIntPair corner = start;
            int direction = startDirection;
            long doubleArea = 0;
            ring.add(new int[] {start.field_77276_a, start.field_77275_b});
            while (true) {
                List<Integer> leaving = edges.get(corner);
                leaving.remove(Integer.valueOf(direction));
                if (leaving.isEmpty()) {
                    edges.remove(corner);
                }
                ChunkCoordIntPair to = new ChunkCoordIntPair(corner.field_77276_a + DIRECTIONS[direction][0], corner.field_77275_b + DIRECTIONS[direction][1]);
                // This is the shoelace term, and the sum is twice the signed area. One chunk at
                // (0, 0) sums 0 + 1 + 1 + 0 = 2, which is positive for counter-clockwise.
                doubleArea += (long) corner.field_77276_a * to.field_77275_b - (long) to.field_77276_a * corner.field_77275_b;
                corner = to;
                // Back at the first corner, the ring's first edge still counts as leaving it: the
                // ring is closed when the trace would take that edge again.
                boolean atStart = corner.equals(start);
                // This is a copy, so adding startDirection leaves the stored edges alone.
                List<Integer> next = new ArrayList<>(edges.getOrDefault(corner, List.of()));
                if (atStart) {
                    next.add(startDirection);
                }
                // DIRECTIONS runs counter-clockwise, so adding 3 gives a quarter turn clockwise.
                int turnRight = (direction + 3) % 4;
                int chosen = next.contains(turnRight) ? turnRight : next.get(0);
                if (atStart && chosen == startDirection) {
                    if (direction == startDirection) {
                        // The ring closed while running straight, so start lies in the middle of a
                        // side and is not a vertex.
                        ring.remove(0);
                    }
                    break;
                }
                // Only turns become vertices, so a 2 by 1 strip gives 4 corners, not 6.
                if (chosen != direction) {
                    ring.add(new int[] {corner.field_77276_a, corner.field_77275_b});
                }
                direction = chosen;
            }
            Points points = toPoints(ring);
            // A counter-clockwise ring sums positive and is the outer ring, while clockwise holes
            // sum negative.
            if (doubleArea > 0) {
                outer = points;
            } else {
                holes.add(points);
            }
        }
        return new Polygon(outer, holes);
    }

    private static Points toPoints(List<int[]> ring) {
        List<Long> points = new ArrayList<>(ring.size());
        for (int[] corner : ring) {
            // Corner (2, -1) becomes block (32, 0, -16).
            points.add(new BlockPos(corner[0] * CHUNK_SIZE, 0, corner[1] * CHUNK_SIZE).asLong());
        }
        return new Points(points);
    }
}
