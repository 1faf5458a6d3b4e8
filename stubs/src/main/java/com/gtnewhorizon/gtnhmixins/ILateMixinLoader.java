// Stand-in for the GTNH mixin loader API: names a mixin config and the mixins to apply once the mods are known.
package com.gtnewhorizon.gtnhmixins;

import java.util.List;
import java.util.Set;

public interface ILateMixinLoader {
    String getMixinConfig();

    List<String> getMixins(Set<String> loadedMods);
}
