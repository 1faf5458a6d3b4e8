/*
 * Lists the late-phase mixin sets. Each one is a builder that names the mod it requires and the
 * client mixin classes to apply, so IMixins can choose sets based on which mods are loaded.
 */
package journeymap.forge.bootstrap;

import com.gtnewhorizon.gtnhmixins.builders.IBaseTransformer;
import com.gtnewhorizon.gtnhmixins.builders.IMixins;
import com.gtnewhorizon.gtnhmixins.builders.MixinBuilder;

public enum LateMixins implements IMixins {
    ET_FUTURUM_REQUIEM_ICONS(new MixinBuilder()
            .addRequiredMod(TargetedMod.ET_FUTURUM_REQUIEM)
            .setPhase(IBaseTransformer.Phase.LATE)
            .addClientMixins("client.RabbitModelMixin", "client.FoxModelMixin")
    );

    private final MixinBuilder builder;

    LateMixins(MixinBuilder builder) {
        this.builder = builder;
    }

    @Override
    public MixinBuilder getBuilder() {
        return builder;
    }
}
