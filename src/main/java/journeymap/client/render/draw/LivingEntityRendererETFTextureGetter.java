/*
 * Contract for looking up the ResourceLocation texture of a given living entity of type T.
 */
package journeymap.client.render.draw;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;

public interface LivingEntityRendererETFTextureGetter<T extends EntityLivingBase>
{
    ResourceLocation getETFTextureLocation(T entity);
}
