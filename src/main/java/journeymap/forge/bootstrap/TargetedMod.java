/*
 * Lists the mods that mixins can depend on, each wrapping a TargetModBuilder built from its mod
 * id; LateMixins uses these constants as required mods.
 */
package journeymap.forge.bootstrap;

import com.gtnewhorizon.gtnhmixins.builders.ITargetMod;
import com.gtnewhorizon.gtnhmixins.builders.TargetModBuilder;

public enum TargetedMod implements ITargetMod {
    // Keep all mod IDs lowercased
    ET_FUTURUM_REQUIEM("etfuturum")
    ;

    private final TargetModBuilder builder;

    TargetedMod(String modId) {
        this.builder = new TargetModBuilder().setModId(modId);
    }

    @Override
    public TargetModBuilder getBuilder() {
        return builder;
    }
}
