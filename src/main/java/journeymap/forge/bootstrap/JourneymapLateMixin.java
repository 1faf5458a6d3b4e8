package journeymap.forge.bootstrap;

import com.gtnewhorizon.gtnhmixins.ILateMixinLoader;
import com.gtnewhorizon.gtnhmixins.LateMixin;
import com.gtnewhorizon.gtnhmixins.builders.IMixins;

import java.util.List;
import java.util.Set;

/**
 * Loader for the late mixins, selected from {@link LateMixins} by the mods that are loaded.
 */
@LateMixin
public class JourneymapLateMixin implements ILateMixinLoader {
    @Override
    public String getMixinConfig() {
        // Resource name of the mixin config; it must match the JSON file on the classpath.
        return "journeymap.efr.mixins.json";
    }

    @Override
    public List<String> getMixins(Set<String> loadedMods) {
        // Only entries whose required mods appear in loadedMods are returned.
        return IMixins.getLateMixins(LateMixins.class, loadedMods);
    }
}
