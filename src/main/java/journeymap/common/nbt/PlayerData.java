package journeymap.common.nbt;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import journeymap.api.services.Services;
import journeymap.common.Journeymap;
import journeymap.common.codecs.MiscCodecs;
import journeymap.common.nbt.model.PlayerDTO;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;
import net.minecraft.world.storage.MapStorage;

/**
 * Every known player's settings (sharing preferences, blocked senders, hidden global waypoints,
 * admin map flags), keyed by UUID string, kept in the overworld's map storage as
 * data/JMPlayerSettings.dat. A player is known once getPlayer has been called for them.
 */
public class PlayerData extends WorldSavedData {

    /**
     * This is both the storage key and the file name under data/.
     */
    private static final String DAT_FILE = "JMPlayerSettings";

    /**
     * Optional fields fall back when missing: an empty display name, empty lists, and true for
     * both share flags. An entry without one of the required booleans fails to decode. The getters
     * copy each set into a list for encoding.
     */
    private static final Codec<PlayerDTO> PLAYER_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("uuid").forGetter(PlayerDTO::getUuid),
            Codec.STRING.optionalFieldOf("display_name", "").forGetter(PlayerDTO::getDisplayName),
            Codec.BOOL.fieldOf("hidden_underground").forGetter(PlayerDTO::isHiddenUnderground),
            Codec.BOOL.fieldOf("visible").forGetter(PlayerDTO::isVisible),
            Codec.BOOL.fieldOf("chunk_entity").forGetter(PlayerDTO::isChunkEntity),
            Codec.BOOL.fieldOf("chunk_full").forGetter(PlayerDTO::isChunkFull),
            Codec.BOOL.fieldOf("chunk_block").forGetter(PlayerDTO::isChunkBlock),
            Codec.BOOL.fieldOf("chunk_inaccessible").forGetter(PlayerDTO::isChunkInaccessible),
            Codec.STRING.listOf().optionalFieldOf("blocked_senders", new ArrayList<>()).forGetter(dto -> new ArrayList<>(dto.getBlockedSenders())),
            Codec.BOOL.optionalFieldOf("accept_shares", true).forGetter(PlayerDTO::isAcceptShares),
            Codec.BOOL.optionalFieldOf("chat_notifications", true).forGetter(PlayerDTO::isChatNotificationsEnabled),
            Codec.STRING.listOf().optionalFieldOf("disabled_global_waypoints", new ArrayList<>()).forGetter(dto -> new ArrayList<>(dto.getDisabledGlobalWaypointIds())),
            Codec.STRING.listOf().optionalFieldOf("disabled_global_groups", new ArrayList<>()).forGetter(dto -> new ArrayList<>(dto.getDisabledGlobalGroupIds()))
    ).apply(instance, PlayerDTO::new));

    private static final Codec<Map<String, PlayerDTO>> PLAYERS_CODEC = MiscCodecs.mutableMapCodec(Codec.STRING, PLAYER_CODEC);

    private static final String PLAYERS = "players";

    private final Map<String, PlayerDTO> players;

    public PlayerData() {
        this(DAT_FILE);
    }

    /**
     * The map name is ignored; DAT_FILE is always used as the storage key.
     */
    public PlayerData(String mapName) {
        super(DAT_FILE);
        // A HashMap, so the order of players is not kept across a save.
        this.players = new java.util.HashMap<>();
    }

    public static PlayerData getPlayerData() {
        // Always the storage of the world at index 0, whatever world the caller is in.
        MapStorage storage = Services.COMMON_SERVICE.getServer().func_71218_a(0).field_72988_C;
        PlayerData data = (PlayerData) storage.func_75742_a(PlayerData.class, DAT_FILE);
        // The first call creates the data and registers it, so every later call returns the same
        // instance.
        if (data == null) {
            data = new PlayerData();
            storage.func_75745_a(DAT_FILE, data);
        }
        return data;
    }

    /** The player's settings, or null if the player is not known. */
    public PlayerDTO getNullable(UUID uuid) {
        return players.get(uuid.toString());
    }

    /** The player's settings, created with the defaults (and saved) if the player is not known. */
    public PlayerDTO getPlayer(UUID uuid) {
        PlayerDTO dto = players.get(uuid.toString());
        if (dto == null) {
            dto = new PlayerDTO(uuid.toString());
            players.put(dto.getUuid(), dto);
            // Marks the data dirty, so the new entry is written on the next save.
            func_76185_a();
        }
        return dto;
    }

    /**
     * As getPlayer(UUID), and keeps the stored display name in step with the player's name.
     */
    public PlayerDTO getPlayer(EntityPlayerMP player) {
        PlayerDTO dto = getPlayer(player.func_110124_au());
        String name = player.func_70005_c_();
        // Marks the data dirty only when the name actually changed, so repeated lookups cause no
        // extra writes.
        if (!name.equals(dto.getDisplayName())) {
            dto.setDisplayName(name);
            func_76185_a();
        }
        return dto;
    }

    /** Every known player's settings (the live values). */
    public Collection<PlayerDTO> getAllPlayers() {
        // The map's own values view. Changing a DTO through it does not mark the data dirty.
        return players.values();
    }

    @Override
    public void func_76184_a(NBTTagCompound compound) {
        // A parse with no result keeps the players already held; a partial one keeps the entries
        // that decoded.
        PLAYERS_CODEC.parse(Jm12NbtOps.INSTANCE, compound.func_74775_l(PLAYERS))
                .resultOrPartial(error -> Journeymap.getLogger().error("Failed to read {}: {}", DAT_FILE, error)).ifPresent(loaded -> {
            players.clear();
            players.putAll(loaded);
        });
    }

    @Override
    public void func_76187_b(NBTTagCompound compound) {
        // If encoding fails, an empty compound is written under "players" instead of leaving the
        // key out.
        NBTBase encoded = PLAYERS_CODEC.encodeStart(Jm12NbtOps.INSTANCE, players).result().orElseGet(NBTTagCompound::new);
        compound.func_74782_a(PLAYERS, encoded);
    }
}
