// Stand-in for the GTNH mixin loader API: a mod that mixins can require.
package com.gtnewhorizon.gtnhmixins.builders;

public interface ITargetMod {
    TargetModBuilder getBuilder();
}
