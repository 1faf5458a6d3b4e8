/*
 * Holds a texture location and the dynamic texture registered under it as an immutable pair whose
 * equality mixes value and identity: locations compare by equals, textures by reference.
 */
package journeymap.client.texture;

import java.util.Objects;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.ApiStatus;

/**
 * A shared overlay image turned into a texture: the dynamic texture and the location it is
 * registered under in the texture manager.
 */
@ApiStatus.Internal
public final class MaterializedOverlayImage
{
    private final ResourceLocation location;
    private final DynamicTexture texture;

    /**
     * No null checks here; a null location is still handled by equals and hashCode through
     * Objects.
     */
    public MaterializedOverlayImage(ResourceLocation location, DynamicTexture texture)
    {
        this.location = location;
        this.texture = texture;
    }

    public ResourceLocation location()
    {
        return this.location;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof MaterializedOverlayImage))
        {
            return false;
        }
        MaterializedOverlayImage that = (MaterializedOverlayImage) other;
        // Two textures with identical pixels still make the pair unequal; only the very same
        // texture object matches.
        return Objects.equals(this.location, that.location) && this.texture == that.texture;
    }

    @Override
    public int hashCode()
    {
        // The identity hash agrees with the reference test in equals, so equal pairs always hash
        // alike.
        return Objects.hash(this.location, System.identityHashCode(this.texture));
    }

    @Override
    public String toString()
    {
        return "MaterializedOverlayImage[" +
            "location=" + this.location + ", " +
            "texture=" + this.texture + ']';
    }
}
