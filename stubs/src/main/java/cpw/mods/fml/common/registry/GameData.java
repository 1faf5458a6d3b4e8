// Stand-in for Forge 1.7.10's game registries (cpw.mods.fml.common.registry.GameData).
package cpw.mods.fml.common.registry;

import net.minecraft.block.Block;
import net.minecraft.util.RegistryNamespaced;

public class GameData {

    /** The block registry: blocks by name and id. */
    public static RegistryNamespaced getBlockRegistry() {
        return Block.field_149771_c;
    }
}
