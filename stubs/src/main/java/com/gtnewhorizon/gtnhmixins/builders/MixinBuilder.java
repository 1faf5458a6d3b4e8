// Stand-in for the GTNH mixin loader API: one group of mixins, its phase and the mods it requires.
package com.gtnewhorizon.gtnhmixins.builders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MixinBuilder {
    final List<ITargetMod> requiredMods = new ArrayList<>();
    final List<String> clientMixins = new ArrayList<>();
    IBaseTransformer.Phase phase = IBaseTransformer.Phase.EARLY;

    public MixinBuilder addRequiredMod(ITargetMod mod) {
        requiredMods.add(mod);
        return this;
    }

    public MixinBuilder setPhase(IBaseTransformer.Phase phase) {
        this.phase = phase;
        return this;
    }

    public MixinBuilder addClientMixins(String... mixins) {
        clientMixins.addAll(Arrays.asList(mixins));
        return this;
    }
}
