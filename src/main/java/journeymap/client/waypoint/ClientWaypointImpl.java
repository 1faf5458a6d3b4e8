package journeymap.client.waypoint;

import info.journeymap.shaded.com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointPos;
import journeymap.common.waypoint.WaypointSettings;

/**
 * The client's waypoint: a {@link WaypointImpl} that also knows whether it came from the server's
 * copy of a scope.
 */
public class ClientWaypointImpl extends WaypointImpl {
    /**
     * Encodes any WaypointImpl with the same fields as the common codec and decodes to
     * ClientWaypointImpl, so waypoints read from disk or the network can go straight into the
     * client's store.
     */
    public static final Codec<WaypointImpl> CODEC = WaypointCodecs.createWaypointCodec(ClientWaypointImpl::new);

    /** Held by the server rather than the local files; never saved. */
    private transient boolean serverScoped;

    /**
     * A client copy with the same guid and name; position and settings are shared with the
     * original, see {@link WaypointImpl#copyFieldsFrom}.
     */
    public ClientWaypointImpl(WaypointImpl original) {
        super(original.getName(), original.getGuid());
        copyFieldsFrom(original);
    }

    public ClientWaypointImpl(String name, String version, String modId, String guid, String origin, String groupId,
                              WaypointPos pos, Integer color, WaypointIcon icon, WaypointSettings settings,
                              TreeSet<String> dimensions, Optional<String> customData,
                              Optional<Map<String, String>> customDataMap, Optional<String> description) {
        super(name, version, modId, guid, origin, groupId, pos, color, icon, settings, dimensions, customData, customDataMap, description);
    }

    public boolean isServerScoped() {
        return serverScoped;
    }

    public void setServerScoped(boolean serverScoped) {
        this.serverScoped = serverScoped;
    }
}
