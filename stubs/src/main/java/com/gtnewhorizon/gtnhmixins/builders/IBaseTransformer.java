// Stand-in for the GTNH mixin loader API: when mixins apply.
package com.gtnewhorizon.gtnhmixins.builders;

public interface IBaseTransformer {
    enum Phase {
        EARLY,
        LATE
    }
}
