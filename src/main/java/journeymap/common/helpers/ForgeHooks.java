/*
 * Forge implementation of the common platform service. Loader, side and server state come from
 * FMLCommonHandler, mod lists and lookups come from the FML Loader, and this class also decides
 * operator status and finds plugin classes. Plugin discovery reads the static asmDataTable, which
 * must be assigned before getServerPluginScanResult or the client scan is called; until then both
 * scans give an empty list. Each instance owns one ForgeObfHelper, built in the constructor and
 * returned by getObfHelper.
 */
package journeymap.common.helpers;

import com.google.common.base.Joiner;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.discovery.ASMDataTable;
import cpw.mods.fml.relauncher.Side;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import journeymap.api.services.CommonPlatformService;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.server.IServerPlugin;
import journeymap.common.CommonConstants;
import journeymap.common.Journeymap;
import journeymap.common.util.ObfuscationHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.ForgeVersion;

public class ForgeHooks implements CommonPlatformService
{
    /** ASM data used to discover classes annotated as JourneyMap plugins. */
    public static ASMDataTable asmDataTable;

    private final ObfuscationHelper obfuscationHelper;

    public ForgeHooks() {
        this.obfuscationHelper = new ForgeObfHelper();
    }

    @Override
    public CommonPlatformService.Loader getLoader()
    {
        return CommonPlatformService.Loader.FORGE;
    }

    @Override
    public boolean isDedicatedServer()
    {
        // getServer can return null, and in that case the result is false without calling
        // func_71262_S.
        return getServer() != null && getServer().func_71262_S();
    }

    @Override
    public MinecraftServer getServer()
    {
        return FMLCommonHandler.instance().getMinecraftServerInstance();
    }

    @Override
    public ArrayList<String> getMods()
    {
        ArrayList<String> list = new ArrayList<>();
        for (ModContainer mod : cpw.mods.fml.common.Loader.instance().getActiveModList())
        {
            // Entries take the form "name:version", so a mod named Foo at 1.2 gives "Foo:1.2".
            list.add(String.format("%s:%s", mod.getName(), mod.getVersion()));
        }
        return list;
    }

    @Override
    public String getModName(String modId)
    {
        // This searches every known mod via getModList, not only the active ones that getMods
        // lists. The id must match exactly with case, and an empty string comes back when nothing
        // matches.
        for (ModContainer mod : cpw.mods.fml.common.Loader.instance().getModList())
        {
            if (mod.getModId().equals(modId))
            {
                return mod.getName();
            }
        }
        return "";
    }

    @Override
    public String getModNames()
    {
        // Sorting uses the whole "name:version" string, so the order follows display names, not
        // mod ids.
        return Joiner.on(", ").join(getMods().stream().sorted().iterator());
    }

    @Override
    public String getLoaderVersion()
    {
        return ForgeVersion.getVersion();
    }

    @Override
    public boolean isModLoaded(String modId)
    {
        // The lowercased id is also tried, so "JourneyMap" matches a mod registered as
        // "journeymap".
        return cpw.mods.fml.common.Loader.isModLoaded(modId)
                || cpw.mods.fml.common.Loader.isModLoaded(modId.toLowerCase());
    }

    @Override
    public URL getModFileLocation(String domain) throws Exception
    {
        URL fileLocation = null;
        ModContainer mod = null;
        // The first id that matches ignoring case wins, and with no match the method returns null
        // rather than throwing.
        for (ModContainer modEntry : cpw.mods.fml.common.Loader.instance().getModList())
        {
            if (modEntry.getModId().equalsIgnoreCase(domain))
            {
                mod = modEntry;
                break;
            }
        }
        if (mod != null)
        {
            fileLocation = mod.getSource().toURI().toURL();
        }
        return fileLocation;
    }

    @Override
    public boolean isClient()
    {
        return FMLCommonHandler.instance().getSide().isClient();
    }

    @Override
    public boolean isOp(final EntityPlayer player)
    {
        // On the client side, a player is an op when in creative mode or when func_152596_g
        // accepts their profile on the running server. Without a server, only creative mode
        // counts.
        if (Side.CLIENT.equals(FMLCommonHandler.instance().getSide()))
        {
            // Client-side: check creative mode or cheat permission
            MinecraftServer mcServer = getServer();
            boolean creative = player.field_71075_bZ.field_75098_d;
            boolean cheatMode = mcServer != null && mcServer.func_71203_ab().func_152596_g(new GameProfile(player.func_110124_au(), player.func_70005_c_()));
            return creative || cheatMode;
        }
        else
        {
            // Server-side: check OP list
            String[] ops = getServer().func_71203_ab().func_152606_n();
            // On the server side, each name from func_152606_n is resolved to an id, and the
            // player matches by display name ignoring case, by that id, or through
            // CommonConstants.debugOverride. With no match, the method falls through to false.
            for (String opName : ops)
            {
                UUID opId = getServer().func_71203_ab().func_152603_m().func_152700_a(opName).getId();
                if (player.getDisplayName().equalsIgnoreCase(opName)
                        || player.func_110124_au().equals(opId)
                        || CommonConstants.debugOverride(player))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<Class<?>> getServerPluginScanResult()
    {
        return getPluginScanResult(IServerPlugin.class);
    }

    static List<Class<?>> getPluginScanResult(Class<?> pluginInterface)
    {
        List<Class<?>> result = new ArrayList<>();
        if (asmDataTable == null)
        {
            return result;
        }
        // Every class carrying the JourneyMapPlugin annotation is a candidate. Only those that
        // load and implement pluginInterface are kept, and contains() drops repeated entries for
        // the same class.
        for (ASMDataTable.ASMData data : asmDataTable.getAll(JourneyMapPlugin.class.getName()))
        {
            Class<?> pluginClass = tryLoad(data.getClassName());
            if (pluginClass != null
                    && pluginInterface.isAssignableFrom(pluginClass)
                    && !result.contains(pluginClass))
            {
                result.add(pluginClass);
            }
        }
        return result;
    }

    private static Class<?> tryLoad(String name) {
        try {
            // Class.forName initializes the class, so each candidate's static initializers run
            // during the scan.
            return Class.forName(name);
        } catch (Throwable t) {
            Journeymap.getLogger()
                .warn("Failed to load JM plugin candidate {}: {}", name, t.getMessage());
            return null;
        }
    }

    @Override
    public ObfuscationHelper getObfHelper() {
        return obfuscationHelper;
    }

    @Override
    public String getModVersion(String modId) {
        // This uses the same exact id match as getModName, but a missing mod gives null, not an
        // empty string.
        for (ModContainer mod : cpw.mods.fml.common.Loader.instance().getModList())
        {
            if (mod.getModId().equals(modId))
            {
                return mod.getVersion();
            }
        }
        return null;
    }
}
