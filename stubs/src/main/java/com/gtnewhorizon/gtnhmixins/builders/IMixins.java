// Stand-in for the GTNH mixin loader API: an enum of mixin groups, and the selection of the late ones.
package com.gtnewhorizon.gtnhmixins.builders;

import cpw.mods.fml.common.FMLCommonHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface IMixins {
    MixinBuilder getBuilder();

    /**
     * The late mixins of every group whose required mods are all loaded; client mixins only on
     * the client.
     */
    static <E extends Enum<E> & IMixins> List<String> getLateMixins(Class<E> mixinsEnum, Set<String> loadedMods) {
        List<String> mixins = new ArrayList<>();
        boolean client = FMLCommonHandler.instance().getSide().isClient();
        for (E group : mixinsEnum.getEnumConstants()) {
            MixinBuilder builder = group.getBuilder();
            if (builder.phase == IBaseTransformer.Phase.LATE
                    && builder.requiredMods.stream().allMatch(m -> loadedMods.contains(m.getBuilder().getModId()))
                    && client) {
                mixins.addAll(builder.clientMixins);
            }
        }
        return mixins;
    }
}
