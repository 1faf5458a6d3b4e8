// Stand-in for Minecraft 1.7.10: the named WorldSavedData of a save, each kept in <world>/data/<name>.dat as a
// GZip-compressed compound whose "data" compound holds the data.
package net.minecraft.world.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;

public class MapStorage {
    /** The save the data belongs to. */
    public final ISaveHandler field_75751_a;
    private final File dataDir;
    private final Map<String, WorldSavedData> loadedDataMap = new HashMap<>();
    private final List<WorldSavedData> loadedDataList = new ArrayList<>();

    /**
     * Built from the world folder here; the game's MapStorage takes an ISaveHandler.
     */
    public MapStorage(File worldDir) {
        this.field_75751_a = () -> worldDir;
        this.dataDir = new File(worldDir, "data");
    }

    /**
     * The data under the name: the loaded instance, else a new instance of the class (built with its
     * String constructor) read from the file, else null when there is no file. Errors are printed, not thrown: a
     * class that cannot be built gives null, an unreadable file an unread instance.
     */
    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> clazz, String name) {
        WorldSavedData data = loadedDataMap.get(name);
        if (data != null) {
            return data;
        }
        try {
            File file = new File(dataDir, name + ".dat");
            if (file.exists()) {
                try {
                    data = clazz.getConstructor(String.class).newInstance(name);
                } catch (Exception e) {
                    throw new RuntimeException("Failed to instantiate " + clazz, e);
                }
                NBTTagCompound root;
                try (FileInputStream in = new FileInputStream(file)) {
                    root = CompressedStreamTools.func_74796_a(in);
                }
                data.func_76184_a(root.func_74775_l("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null) {
            loadedDataMap.put(name, data);
            loadedDataList.add(data);
        }
        return data;
    }

    /** Registers the data under the name, replacing any data held under it. */
    public void func_75745_a(String name, WorldSavedData data) {
        if (data == null) {
            throw new RuntimeException("Can't set null data");
        }
        WorldSavedData old = loadedDataMap.remove(name);
        if (old != null) {
            loadedDataList.remove(old);
        }
        loadedDataMap.put(name, data);
        loadedDataList.add(data);
    }

    /** Saves every dirty data to its file and clears its dirty flag. */
    public void func_75744_a() {
        for (WorldSavedData data : loadedDataList) {
            if (data.func_76188_b()) {
                saveData(data);
                data.func_76186_a(false);
            }
        }
    }

    private void saveData(WorldSavedData data) {
        File file = new File(dataDir, data.field_76190_i + ".dat");
        // Names may hold folders ("journeymap/player_waypoints"); they are created here.
        file.getParentFile().mkdirs();
        NBTTagCompound compound = new NBTTagCompound();
        data.func_76187_b(compound);
        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a("data", compound);
        try (FileOutputStream out = new FileOutputStream(file)) {
            CompressedStreamTools.func_74799_a(root, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
