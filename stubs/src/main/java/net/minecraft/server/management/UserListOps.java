// Stand-in for Minecraft 1.7.10: the op list.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserListOps {
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    public void add(GameProfile profile) {
        // Keyed by lowercased name here; Minecraft's op list keys entries by UUID.
        byName.put(profile.getName().toLowerCase(), profile);
    }

    public boolean contains(GameProfile profile) {
        return byName.values().stream().anyMatch(p -> p.getId().equals(profile.getId()));
    }

    public String[] names() {
        return byName.values().stream().map(GameProfile::getName).toArray(String[]::new);
    }

    public GameProfile func_152700_a(String name) {
        return byName.get(name.toLowerCase());
    }
}
