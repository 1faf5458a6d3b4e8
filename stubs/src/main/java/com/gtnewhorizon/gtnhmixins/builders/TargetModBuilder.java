// Stand-in for the GTNH mixin loader API: a target mod's id.
package com.gtnewhorizon.gtnhmixins.builders;

public class TargetModBuilder {
    private String modId;

    public TargetModBuilder setModId(String modId) {
        this.modId = modId;
        return this;
    }

    public String getModId() {
        return modId;
    }
}
