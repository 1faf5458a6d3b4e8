package journeymap.common.mixin.client;

import net.minecraft.client.renderer.Tessellator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Gives access to the {@link Tessellator}'s drawing state and its {@code reset()} method.
 */
@Mixin(Tessellator.class)
public interface TessellatorAccessor {

    /** Setter for the private {@code Tessellator.isDrawing} field. */
    @Accessor("isDrawing")
    void journeymap$setDrawing(boolean drawing);

    /**
     * Invoker for {@code Tessellator.reset()}.
     */
    @Invoker("reset")
    void journeymap$reset();
}
