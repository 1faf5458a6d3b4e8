/*
 * Holds one player's stored settings, keyed by a UUID string: visibility and chunk-view flags, a
 * display name, a set of blocked senders, share and chat-notification switches, and sets of
 * disabled global waypoint and group IDs. The constructors chain down to the eight-argument one,
 * and the longer ones then fill in the sets and switches on top of it. After construction the sets
 * change only through the add and remove methods, and the getters hand out read-only views. The
 * viewChunk methods combine a stored flag with a live permission check on the player looked up by
 * that UUID.
 */
package journeymap.common.nbt.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import journeymap.api.services.Services;
import journeymap.common.helper.ServerPlayerHelper;
import journeymap.common.util.PermissionsManager;

import net.minecraft.entity.player.EntityPlayerMP;

public class PlayerDTO {
    private final String uuid;
    private boolean hiddenUnderground;
    private boolean visible;
    private boolean chunkEntity;
    private boolean chunkFull;
    private boolean chunkBlock;
    private boolean chunkInaccessible;

    private String displayName;
    // Note: UUID strings.
    private Set<String> blockedSenders = new HashSet<>();
    /**
     * Field initializers set both switches to true, so constructors that do not take them leave
     * shares accepted and chat notifications on.
     */
    private boolean acceptShares = true;
    private boolean chatNotificationsEnabled = true;
    private Set<String> disabledGlobalWaypointIds = new HashSet<>();
    private Set<String> disabledGlobalGroupIds = new HashSet<>();

    public PlayerDTO(String uuid) {
        // Single-UUID form: the display name is empty, visible is true, every other flag is false,
        // and all sets start empty.
        this(uuid, "", false, true, false, false, false, false);
    }

    public PlayerDTO(String uuid, boolean hiddenUnderground, boolean visible, boolean chunkEntity, boolean chunkFull, boolean chunkBlock, boolean chunkInaccessible) {
        this(uuid, "", hiddenUnderground, visible, chunkEntity, chunkFull, chunkBlock, chunkInaccessible);
    }

    public PlayerDTO(String uuid, String displayName, boolean hiddenUnderground, boolean visible, boolean chunkEntity, boolean chunkFull, boolean chunkBlock, boolean chunkInaccessible) {
        this.uuid = uuid;
        this.displayName = displayName;
        this.hiddenUnderground = hiddenUnderground;
        this.visible = visible;
        this.chunkEntity = chunkEntity;
        this.chunkFull = chunkFull;
        this.chunkBlock = chunkBlock;
        this.chunkInaccessible = chunkInaccessible;
    }

    public PlayerDTO(String uuid, String displayName, boolean hiddenUnderground, boolean visible, boolean chunkEntity, boolean chunkFull, boolean chunkBlock, boolean chunkInaccessible, List<String> blockedSendersList, boolean acceptShares, boolean chatNotificationsEnabled) {
        this(uuid, displayName, hiddenUnderground, visible, chunkEntity, chunkFull, chunkBlock, chunkInaccessible);
        // Copies the list into a fresh set that replaces the initial empty one. Duplicates
        // collapse, later changes to the caller's list are not seen, and a null list throws
        // NullPointerException.
        this.blockedSenders = new HashSet<>(blockedSendersList);
        this.acceptShares = acceptShares;
        this.chatNotificationsEnabled = chatNotificationsEnabled;
    }

    public PlayerDTO(String uuid, String displayName, boolean hiddenUnderground, boolean visible, boolean chunkEntity, boolean chunkFull, boolean chunkBlock, boolean chunkInaccessible, List<String> blockedSendersList, boolean acceptShares, boolean chatNotificationsEnabled, List<String> disabledGlobalWaypointIdsList, List<String> disabledGlobalGroupIdsList) {
        this(uuid, displayName, hiddenUnderground, visible, chunkEntity, chunkFull, chunkBlock, chunkInaccessible, blockedSendersList, acceptShares, chatNotificationsEnabled);
        // Adds into the field-initialized sets. As with the blocked list, a duplicate ID is stored
        // once and a null list throws NullPointerException.
        this.disabledGlobalWaypointIds.addAll(disabledGlobalWaypointIdsList);
        this.disabledGlobalGroupIds.addAll(disabledGlobalGroupIdsList);
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isHiddenUnderground() {
        return hiddenUnderground;
    }

    public void setHiddenUnderground(boolean hiddenUnderground) {
        this.hiddenUnderground = hiddenUnderground;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChunkEntity() {
        return chunkEntity;
    }

    public void setChunkEntity(boolean chunkEntity) {
        this.chunkEntity = chunkEntity;
    }

    public boolean isChunkFull() {
        return chunkFull;
    }

    public void setChunkFull(boolean chunkFull) {
        this.chunkFull = chunkFull;
    }

    public boolean isChunkBlock() {
        return chunkBlock;
    }

    public void setChunkBlock(boolean chunkBlock) {
        this.chunkBlock = chunkBlock;
    }

    public boolean isChunkInaccessible() {
        return chunkInaccessible;
    }

    public void setChunkInaccessible(boolean chunkInaccessible) {
        this.chunkInaccessible = chunkInaccessible;
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    /**
     * The unmodifiable wrapper is a live view. It reflects later add and remove calls but throws
     * UnsupportedOperationException on any change made through it.
     */
    public Set<String> getBlockedSenders() { return Collections.unmodifiableSet(blockedSenders); }
    public void addBlockedSender(String uuid) { blockedSenders.add(uuid); }
    public void removeBlockedSender(String uuid) { blockedSenders.remove(uuid); }

    public boolean isAcceptShares() { return acceptShares; }
    public void setAcceptShares(boolean accept) { this.acceptShares = accept; }

    public boolean isChatNotificationsEnabled() { return chatNotificationsEnabled; }
    public void setChatNotificationsEnabled(boolean enabled) { this.chatNotificationsEnabled = enabled; }

    public Set<String> getDisabledGlobalWaypointIds() { return Collections.unmodifiableSet(disabledGlobalWaypointIds); }
    public Set<String> getDisabledGlobalGroupIds() { return Collections.unmodifiableSet(disabledGlobalGroupIds); }

    public void addDisabledGlobalWaypointId(String id) { disabledGlobalWaypointIds.add(id); }
    public void removeDisabledGlobalWaypointId(String id) { disabledGlobalWaypointIds.remove(id); }

    public void addDisabledGlobalGroupId(String id) { disabledGlobalGroupIds.add(id); }
    public void removeDisabledGlobalGroupId(String id) { disabledGlobalGroupIds.remove(id); }

    public boolean viewChunkEntity() {
        // UUID.fromString throws IllegalArgumentException if the stored uuid is not in standard
        // UUID form. The lookup runs on every call, before the flag is tested, even when
        // chunkEntity is false.
        EntityPlayerMP player = ServerPlayerHelper.getPlayerByUUID(Services.COMMON_SERVICE.getServer().func_71203_ab(), UUID.fromString(uuid));
        // True only when the stored flag is set and the permission manager grants server admin to
        // the looked-up player. A set flag alone is not enough.
        return chunkEntity && PermissionsManager.getInstance().canServerAdmin(player);
    }

    public boolean viewChunkFull() {
        // Same lookup-then-check as viewChunkEntity, gated on chunkFull.
        EntityPlayerMP player = ServerPlayerHelper.getPlayerByUUID(Services.COMMON_SERVICE.getServer().func_71203_ab(), UUID.fromString(uuid));
        return chunkFull && PermissionsManager.getInstance().canServerAdmin(player);
    }

    public boolean viewChunkBlock() {
        // Same lookup-then-check as viewChunkEntity, gated on chunkBlock.
        EntityPlayerMP player = ServerPlayerHelper.getPlayerByUUID(Services.COMMON_SERVICE.getServer().func_71203_ab(), UUID.fromString(uuid));
        return chunkBlock && PermissionsManager.getInstance().canServerAdmin(player);
    }

    public boolean viewChunkInaccessible() {
        // Same lookup-then-check as viewChunkEntity, gated on chunkInaccessible.
        EntityPlayerMP player = ServerPlayerHelper.getPlayerByUUID(Services.COMMON_SERVICE.getServer().func_71203_ab(), UUID.fromString(uuid));
        return chunkInaccessible && PermissionsManager.getInstance().canServerAdmin(player);
    }

}
