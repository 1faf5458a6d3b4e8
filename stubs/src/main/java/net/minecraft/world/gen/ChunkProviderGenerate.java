// Stand-in for Minecraft 1.7.10: the overworld's terrain generator; here one landscape made by code from the coordinates.
package net.minecraft.world.gen;

import java.util.function.Function;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.passive.EntityCow;
import net.minecraft.entity.passive.EntityPig;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/**
 * Rolling grass over 3 dirt over stone (surface y 60..72), plains (biome 1) west of x 16 and
 * swampland (biome 6) from there on; a pond at x 24, z -8 with a sand rim; six trees on a ring of
 * radius 18 around spawn, oak, spruce and birch in turn (log and leaf metadata 0, 1, 2); a closed
 * cave at x 2..13, y 50..52, z 6..9 lit by a torch at x 8, y 50, z 7; block light spreads from
 * the torch through the blocks that pass it.
 * A pig and a cow stand on the grass 10 blocks west and north of spawn, facing it, and a zombie at
 * the cave's east end, facing the torch.
 */
public class ChunkProviderGenerate implements IChunkProvider {
    private static final int BIOME_BORDER_X = 16;
    private static final int POND_X = 24, POND_Z = -8, POND_RADIUS = 5;
    private static final int CAVE_X0 = 2, CAVE_X1 = 13, CAVE_Y0 = 50, CAVE_Y1 = 52, CAVE_Z0 = 6, CAVE_Z1 = 9;
    private static final int TORCH_X = 8, TORCH_Z = 7;
    private static final int TREES = 6, TREE_RING = 18;
    private static final int ANIMAL_DISTANCE = 10;

    private final World world;

    public ChunkProviderGenerate(World world) {
        this.world = world;
    }

    /** The y of the grass block in the column. */
    public static int surface(int x, int z) {
        return 66 + (int) Math.round(3 * Math.sin(x / 12.0) + 3 * Math.sin(z / 15.0));
    }

    @Override
    public boolean func_73149_a(int x, int z) {
        return true;
    }

    /** Makes the chunk at chunk x, z. */
    @Override
    public Chunk func_73154_d(int chunkX, int chunkZ) {
        Chunk chunk = new Chunk(world, chunkX, chunkZ);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = (chunkX << 4) + x, worldZ = (chunkZ << 4) + z;
                fillColumn(chunk, x, z, worldX, worldZ);
                chunk.func_76605_m()[z << 4 | x] = (byte) (worldX < BIOME_BORDER_X ? 1 : 6);
            }
        }
        // Light spreads only inside the torch's chunk and stops at its borders; the game relights
        // across chunk borders and also fills sky light.
        if (TORCH_X >> 4 == chunkX && TORCH_Z >> 4 == chunkZ) {
            spreadBlockLight(chunk, TORCH_X & 15, CAVE_Y0, TORCH_Z & 15, Blocks.field_150478_aa.func_149750_m());
        }
        chunk.field_76646_k = true;
        // Mobs go straight into field_72996_f as the chunk is made; the game's generator spawns
        // only animals, and only while populating a chunk.
        spawn(EntityPig::new, -ANIMAL_DISTANCE, surface(-ANIMAL_DISTANCE, 0) + 1, 0, 0, 0, chunkX, chunkZ);
        spawn(EntityCow::new, 0, surface(0, -ANIMAL_DISTANCE) + 1, -ANIMAL_DISTANCE, 0, 0, chunkX, chunkZ);
        spawn(EntityZombie::new, CAVE_X1, CAVE_Y0, TORCH_Z, TORCH_X, TORCH_Z, chunkX, chunkZ);
        return chunk;
    }

    /** A mob joins the world with the chunk its block x, y, z is in, facing the block towardX, towardZ. */
    private void spawn(Function<World, EntityLiving> kind, int x, int y, int z, int towardX, int towardZ, int chunkX, int chunkZ) {
        if (x >> 4 == chunkX && z >> 4 == chunkZ) {
            EntityLiving mob = kind.apply(world);
            mob.field_70165_t = x + 0.5;
            mob.field_70163_u = y;
            mob.field_70161_v = z + 0.5;
            // A heading of 0 faces +z, 90 faces -x.
            mob.field_70177_z = (float) Math.toDegrees(Math.atan2(x - towardX, towardZ - z));
            world.field_72996_f.add(mob);
        }
    }

    private static void fillColumn(Chunk chunk, int x, int z, int worldX, int worldZ) {
        int top = surface(worldX, worldZ);
        for (int y = 0; y <= top; y++) {
            chunk.func_150807_a(x, y, z, y == top ? Blocks.field_150349_c : y >= top - 3 ? Blocks.field_150346_d : Blocks.field_150348_b, 0);
        }
        double pond = Math.hypot(worldX - POND_X, worldZ - POND_Z);
        int waterTop = surface(POND_X, POND_Z) - 1;
        if (pond <= POND_RADIUS) {
            for (int y = top; y > waterTop; y--) {
                chunk.func_150807_a(x, y, z, Blocks.field_150350_a, 0);
            }
            int bottom = waterTop - (int) Math.round(2 - 2 * pond / POND_RADIUS);
            for (int y = bottom; y <= waterTop; y++) {
                chunk.func_150807_a(x, y, z, Blocks.field_150355_j, 0);
            }
            chunk.func_150807_a(x, bottom - 1, z, Blocks.field_150354_m, 0);
        } else if (pond <= POND_RADIUS + 2) {
            chunk.func_150807_a(x, top, z, Blocks.field_150354_m, 0);
            chunk.func_150807_a(x, top - 1, z, Blocks.field_150354_m, 0);
        }
        if (worldX >= CAVE_X0 && worldX <= CAVE_X1 && worldZ >= CAVE_Z0 && worldZ <= CAVE_Z1) {
            for (int y = CAVE_Y0; y <= CAVE_Y1; y++) {
                chunk.func_150807_a(x, y, z, worldX == TORCH_X && worldZ == TORCH_Z && y == CAVE_Y0 ? Blocks.field_150478_aa : Blocks.field_150350_a, 0);
            }
        }
        for (int i = 0; i < TREES; i++) {
            int treeX = (int) Math.round(TREE_RING * Math.cos(i * Math.PI / 3));
            int treeZ = (int) Math.round(TREE_RING * Math.sin(i * Math.PI / 3));
            placeTree(chunk, x, z, worldX - treeX, worldZ - treeZ, surface(treeX, treeZ), i % 3);
        }
    }

    /**
     * The part of a tree in the column dx, dz from its trunk: a 5-high trunk on the ground at y
     * base, leaves 2 around it on the trunk's upper 2 blocks and 1 around it on the 2 above.
     */
    private static void placeTree(Chunk chunk, int x, int z, int dx, int dz, int base, int species) {
        for (int y = base + 3; y <= base + 6; y++) {
            int radius = y <= base + 4 ? 2 : 1;
            if (Math.abs(dx) <= radius && Math.abs(dz) <= radius) {
                chunk.func_150807_a(x, y, z, Blocks.field_150362_t, species);
            }
        }
        if (dx == 0 && dz == 0) {
            for (int y = base + 1; y <= base + 5; y++) {
                chunk.func_150807_a(x, y, z, Blocks.field_150364_r, species);
            }
        }
    }

    /** Gives the position the light and spreads it to the neighbours, less each block's opacity (at least 1). */
    private static void spreadBlockLight(Chunk chunk, int x, int y, int z, int light) {
        if (light <= 0 || x < 0 || x > 15 || z < 0 || z > 15 || y < 0 || y > 255) {
            return;
        }
        ExtendedBlockStorage storage = chunk.func_76587_i()[y >> 4];
        if (storage == null || storage.func_76674_d(x, y & 15, z) >= light) {
            return;
        }
        storage.func_76677_d(x, y & 15, z, light);
        int[][] sides = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int[] d : sides) {
            Block next = chunk.func_150810_a(x + d[0] & 15, y + d[1], z + d[2] & 15);
            spreadBlockLight(chunk, x + d[0], y + d[1], z + d[2], light - Math.max(1, next.func_149717_k()));
        }
    }
}
