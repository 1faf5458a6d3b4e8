package journeymap.client.task.main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import journeymap.client.JourneymapClient;
import journeymap.client.data.DataCache;
import journeymap.client.io.FileHandler;
import journeymap.client.model.region.LodChainRegistry;
import journeymap.client.model.region.RegionImageCache;
import journeymap.client.task.multi.MapPlayerTask;
import journeymap.common.Journeymap;
import journeymap.common.chunk.JMChunkCache;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;

/**
 * Deletes the saved maps of the world: the current dimension's folder ({@code DIM<dimension>}),
 * or every dimension's, after closing the chunk store and dropping the images held in memory; the
 * next pass maps the chunks around the player again.
 */
public class DeleteMapTask implements IMainThreadTask {
    private final boolean allDims;

    private DeleteMapTask(boolean allDims) {
        this.allDims = allDims;
    }

    public static void queue(boolean allDims) {
        JourneymapClient.getInstance().queueMainThreadTask(new DeleteMapTask(allDims));
    }

    @Override
    public IMainThreadTask perform(Minecraft mc, JourneymapClient jm) {
        File worldDir = FileHandler.getJMWorldDir(mc);
        if (worldDir == null || mc.field_71441_e == null) {
            return null;
        }
        JMChunkCache.INSTANCE.close();
        RegionImageCache.INSTANCE.clear();
        DataCache.INSTANCE.invalidateRegionHolders();
        LodChainRegistry.INSTANCE.clear();
        File[] dimDirs = allDims
                ? worldDir.listFiles(file -> file.isDirectory() && file.getName().startsWith("DIM"))
                : new File[]{new File(worldDir, "DIM" + DimensionHelper.getDimension(mc.field_71441_e))};
        boolean ok = true;
        if (dimDirs != null) {
            for (File dimDir : dimDirs) {
                ok &= deleteTree(dimDir.toPath());
            }
        }
        MapPlayerTask.forceNearbyRemap();
        Journeymap.getLogger().info("Deleted the map of {}: {}", allDims ? "all dimensions" : "this dimension", ok ? "done" : "with errors");
        return null;
    }

    private static boolean deleteTree(Path dir) {
        if (!Files.exists(dir)) {
            return true;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
            return true;
        } catch (IOException e) {
            Journeymap.getLogger().error("Could not delete map folder {}: {}", dir, e.toString());
            return false;
        }
    }

    @Override
    public String getName() {
        return "DeleteMapTask";
    }
}
