package journeymap.client.task.main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import journeymap.client.JourneymapClient;
import journeymap.client.io.FileHandler;
import journeymap.client.model.region.LodChainRegistry;
import journeymap.client.model.region.LodRegionCache;
import journeymap.common.Journeymap;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;

/**
 * Throws away the LOD tiles made from the region images, in memory and on disk (the
 * {@code lod<N>.jmm}/{@code .jmd} chain files, with any {@code .tmp}/{@code .bak}), for the
 * current dimension or all, so they are made again from the region images.
 */
public class InvalidateLodsTask implements IMainThreadTask {
    private final boolean allDims;

    private InvalidateLodsTask(boolean allDims) {
        this.allDims = allDims;
    }

    public static void queue(boolean allDims) {
        JourneymapClient.getInstance().queueMainThreadTask(new InvalidateLodsTask(allDims));
    }

    @Override
    public IMainThreadTask perform(Minecraft mc, JourneymapClient jm) {
        File worldDir = FileHandler.getJMWorldDir(mc);
        // There is nothing to invalidate without a world folder or a loaded world.
        if (worldDir == null || mc.field_71441_e == null) {
            return null;
        }
        // The chain stores are closed before their files go.
        LodRegionCache.INSTANCE.clear();
        LodChainRegistry.INSTANCE.clear();
        // With allDims the whole world folder is walked, so matching files under any dimension's
        // folder go.
        Path root = (allDims ? worldDir : new File(worldDir, "DIM" + DimensionHelper.getDimension(mc.field_71441_e))).toPath();
        int deleted = 0;
        if (Files.isDirectory(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    // This matches lod0.jmm, lod12.jmd.tmp and lod3.jmm.bak, but not region images
                    // or other files.
                    if (path.getFileName().toString().matches("lod\\d+\\.jm[md](\\.tmp|\\.bak)?")) {
                        Files.delete(path);
                        deleted++;
                    }
                }
            } catch (IOException e) {
                // A failure ends the walk; files already deleted stay counted in the log line
                // below.
                Journeymap.getLogger().error("Could not delete LOD files under {}: {}", root, e.toString());
            }
        }
        Journeymap.getLogger().info("Invalidated LODs: {} files deleted under {}", deleted, root);
        return null;
    }

    @Override
    public String getName() {
        return "InvalidateLodsTask";
    }
}
