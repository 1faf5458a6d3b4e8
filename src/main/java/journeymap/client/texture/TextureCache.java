package journeymap.client.texture;

import com.mojang.authlib.GameProfile;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

/**
 * Textures the mod builds itself, kept for reuse, and images read from the game's resources.
 */
public final class TextureCache
{
    /**
     * The skin a player is drawn with when none of theirs is available (offline and local players).
     */
    public static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("minecraft", "textures/entity/steve.png");

    /**
     * Player faces by profile, so a face drawn every frame is one texture.
     */
    private static final Map<GameProfile, DynamicTexture> playerSkins = new HashMap<>();

    private TextureCache()
    {
    }

    /**
     * Reads the image of a texture resource through the resource manager.
     *
     * @return null when the resource is missing or is not a readable image
     */
    @Nullable
    public static BufferedImage resolveImage(ResourceLocation location)
    {
        try (InputStream in = Minecraft.func_71410_x().func_110442_L().func_110536_a(location).func_110527_b())
        {
            return ImageIO.read(in);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The player's face (the 8x8 face of the skin with its hat layer over it), built once per
     * profile. The default skin is used, as no skins are downloaded; a transparent face stands in
     * when even that cannot be read.
     */
    public static synchronized DynamicTexture getPlayerSkin(GameProfile profile)
    {
        DynamicTexture texture = playerSkins.get(profile);
        if (texture == null)
        {
            texture = new DynamicTexture(faceOf(resolveImage(DEFAULT_SKIN)));
            playerSkins.put(profile, texture);
        }
        return texture;
    }

    private static BufferedImage faceOf(@Nullable BufferedImage skin)
    {
        BufferedImage face = ImageUtil.getNewBlankImage(8, 8);
        if (skin == null || skin.getWidth() < 48 || skin.getHeight() < 16)
        {
            return face;
        }
        Graphics2D g = face.createGraphics();
        try
        {
            // Skin layout: the face at (8, 8), the hat layer at (40, 8), each 8x8.
            g.drawImage(skin.getSubimage(8, 8, 8, 8), 0, 0, null);
            g.drawImage(skin.getSubimage(40, 8, 8, 8), 0, 0, null);
        }
        finally
        {
            g.dispose();
        }
        return face;
    }
}
