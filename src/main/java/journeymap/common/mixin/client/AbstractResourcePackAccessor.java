/*
 * Lets code read the pack's file, held in the private resourcePackFile field of
 * AbstractResourcePack, through a Mixin-generated getter.
 */
package journeymap.common.mixin.client;

import java.io.File;

import net.minecraft.client.resources.AbstractResourcePack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractResourcePack.class)
public interface AbstractResourcePackAccessor {
    @Accessor("resourcePackFile")
    File journeymap$getResourcePackFile();
}
