package journeymap.client.texture;

import com.mojang.authlib.GameProfile;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import journeymap.client.io.FileHandler;
import journeymap.common.waypoint.WaypointIcon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.item.Item;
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

    public static final ResourceLocation Waypoint = WaypointIcon.DEFAULT_ICON_NORMAL;
    public static final ResourceLocation WaypointDeath = WaypointIcon.DEFAULT_ICON_DEATH;
    public static final ResourceLocation ColorWheel = uiImage("colorwheel.png");
    public static final ResourceLocation Discord = uiImage("discord.png");
    public static final ResourceLocation MobDotArrow = uiImage("mob-dot-arrow.png");
    public static final ResourceLocation PlayerArrow = uiImage("player-arrow.png");
    public static final ResourceLocation PlayerArrowBG = uiImage("player-arrow-bg.png");
    public static final ResourceLocation Question = uiImage("question.png");
    public static final ResourceLocation PIXEL = uiImage("pixel.png");
    public static final ResourceLocation OPTIONS_SPRITE = uiImage("option.png");
    public static final ResourceLocation X_OUTLINE_SPRITE = uiImage("x_outline_icon.png");
    public static final ResourceLocation DropDownGlyph = uiImage("dropdown.png");

    /**
     * The mod's own waypoint icons, by name.
     */
    public static final Map<ResourceLocation, String> waypointIconMap = new LinkedHashMap<>();

    /**
     * Insertion order is kept, so iteration yields the normal icon before the death icon.
     */
    static
    {
        waypointIconMap.put(Waypoint, "waypoint-icon");
        waypointIconMap.put(WaypointDeath, "waypoint-death-icon");
    }

    /**
     * Custom icons are PNG files in the folders under this one, in the game folder; each folder
     * is a set. They are named journeymap:icon/waypoint/FOLDER/FILE.
     */
    private static final String CUSTOM_ICON_DIR = "journeymap/icon/waypoint";

    /**
     * Textures read from resources (or custom icon files), by location; null for none.
     */
    private static final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /**
     * Player faces by profile, so a face drawn every frame is one texture.
     */
    private static final Map<GameProfile, DynamicTexture> playerSkins = new HashMap<>();

    private TextureCache()
    {
    }

    /**
     * An image of the mod's UI: journeymap:ui/img/NAME.
     */
    public static ResourceLocation uiImage(String name)
    {
        return new ResourceLocation("journeymap", "ui/img/" + name);
    }

    /**
     * The texture of a resource (or of a custom icon file), read once and kept.
     *
     * @return null when there is no such readable image
     */
    @Nullable
    public static synchronized DynamicTexture getTexture(ResourceLocation location)
    {
        // A location can be present with a null value; containsKey keeps an unreadable location
        // from being read again.
        if (textures.containsKey(location))
        {
            return textures.get(location);
        }
        BufferedImage image = resolveImage(location);
        // Falls back only for journeymap:icon/waypoint/ locations the resources lack.
        // journeymap:icon/waypoint/flags/red.png reads flags/red.png under the custom icon folder.
        if (image == null && location.func_110624_b().equals("journeymap") && location.func_110623_a().startsWith("icon/waypoint/"))
        {
            image = readImage(new File(new File(FileHandler.getMinecraftDirectory(), CUSTOM_ICON_DIR), location.func_110623_a().substring("icon/waypoint/".length())));
        }
        // A missing image is cached as null and is never registered.
        DynamicTexture texture = image == null ? null : new DynamicTexture(image);
        if (texture != null)
        {
            Minecraft.func_71410_x().func_110434_K().func_110579_a(location, texture);
        }
        // Entries, null ones included, are never removed here, so a file added later is not picked
        // up.
        textures.put(location, texture);
        return texture;
    }

    /**
     * A waypoint's icon texture, or the default waypoint icon when it has none that can be read.
     */
    public static DynamicTexture getWaypointIcon(ResourceLocation location)
    {
        DynamicTexture texture = getTexture(location);
        // The fallback also goes through getTexture, so this is null only when the default icon
        // itself cannot be read.
        return texture != null ? texture : getTexture(Waypoint);
    }

    /**
     * The custom icon sets: each folder under the custom icon folder (in name order) with its PNG
     * files.
     */
    public static Map<String, List<ResourceLocation>> getCustomIconSets()
    {
        // TreeMap keeps the sets in case-sensitive folder-name order. Icons within a set follow
        // listFiles order, which is unspecified.
        Map<String, List<ResourceLocation>> sets = new TreeMap<>();
        // listFiles gives null when the folder is missing or unreadable; then there are no sets.
        File[] folders = new File(FileHandler.getMinecraftDirectory(), CUSTOM_ICON_DIR).listFiles(File::isDirectory);
        if (folders != null)
        {
            for (File folder : folders)
            {
                // The extension match ignores case. Folders without PNG files are left out.
                File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
                if (files != null && files.length > 0)
                {
                    List<ResourceLocation> icons = new ArrayList<>();
                    for (File file : files)
                    {
                        // The same path that getTexture's custom-icon fallback reads back.
                        icons.add(new ResourceLocation("journeymap", "icon/waypoint/" + folder.getName() + "/" + file.getName()));
                    }
                    sets.put(folder.getName(), icons);
                }
            }
        }
        return sets;
    }

    /**
     * Each registered item's icon texture (textures/items/ICON.png in the icon's namespace), with
     * the item's registry name.
     */
    public static Map<ResourceLocation, ResourceLocation> getMinecraftItemIcons()
    {
        Map<ResourceLocation, ResourceLocation> icons = new LinkedHashMap<>();
        for (Object object : Item.field_150901_e)
        {
            Item item = (Item) object;
            String iconName = item.func_111208_A();
            String itemName = Item.field_150901_e.func_148750_c(item);
            // Items without an icon name or a registry name are skipped.
            if (iconName != null && itemName != null)
            {
                ResourceLocation icon = new ResourceLocation(iconName);
                // An icon name of minecraft:apple maps to minecraft:textures/items/apple.png. A
                // repeated icon location keeps its first position but takes the later item's name.
                icons.put(new ResourceLocation(icon.func_110624_b(), "textures/items/" + icon.func_110623_a() + ".png"), new ResourceLocation(itemName));
            }
        }
        return icons;
    }

    /**
     * Map decoration textures with their decoration type. This version draws every map decoration
     * from one sheet (textures/map/map_icons.png), so there is no texture per decoration.
     */
    public static Map<ResourceLocation, ResourceLocation> getMapDecorationIcons()
    {
        return Collections.emptyMap();
    }

    @Nullable
    private static BufferedImage readImage(File file)
    {
        try
        {
            // A missing file or any read failure gives null, as does a format ImageIO cannot read.
            return file.isFile() ? ImageIO.read(file) : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Reads the image of a texture resource through the resource manager.
     *
     * @return null when the resource is missing or is not a readable image
     */
    @Nullable
    public static BufferedImage resolveImage(ResourceLocation location)
    {
        // The stream is closed on every path; a missing resource or any read failure gives null.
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
        // Each profile gets its own texture even though all are built from the default skin. The
        // map is never cleared, so it grows by one per new profile.
        DynamicTexture texture = playerSkins.get(profile);
        if (texture == null)
        {
            // A null skin image becomes a blank face in faceOf.
            texture = new DynamicTexture(faceOf(resolveImage(DEFAULT_SKIN)));
            playerSkins.put(profile, texture);
        }
        return texture;
    }

    private static BufferedImage faceOf(@Nullable BufferedImage skin)
    {
        BufferedImage face = ImageUtil.getNewBlankImage(8, 8);
        // 48x16 is the smallest skin that holds both areas: the hat ends at x 48 and y 16.
        if (skin == null || skin.getWidth() < 48 || skin.getHeight() < 16)
        {
            return face;
        }
        Graphics2D g = face.createGraphics();
        try
        {
            // Skin layout: the face at (8, 8), the hat layer at (40, 8), each 8x8.
            g.drawImage(skin.getSubimage(8, 8, 8, 8), 0, 0, null);
            // The hat is drawn after the face, so its opaque pixels cover the face and its
            // transparent ones let it show.
            g.drawImage(skin.getSubimage(40, 8, 8, 8), 0, 0, null);
        }
        finally
        {
            g.dispose();
        }
        return face;
    }
}
