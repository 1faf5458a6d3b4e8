/*
 * Registers all seventeen packet types on the transport it is given and keeps that transport in a
 * static field. Each registration passes five things: the packet's CHANNEL as its wire id, its
 * class, the constructor that reads it from a PacketBuffer, its encode method and its handle
 * method. After construction, code anywhere reaches the transport through getTransport;
 * ClientNetworkDispatcher sends every request this way. Construction must come before any send.
 */
package journeymap.common.network.core;

import journeymap.common.network.packets.GlobalWaypointVisibilityPacket;
import journeymap.common.network.packets.OverlayClearPacket;
import journeymap.common.network.packets.OverlayRemovePacket;
import journeymap.common.network.packets.OverlayShowPacket;
import journeymap.common.network.packets.RemovePlayerPacket;
import journeymap.common.network.packets.WaypointAvailableScopesPacket;
import journeymap.common.network.packets.WaypointCrudRequestPacket;
import journeymap.common.network.packets.WaypointCrudResponsePacket;
import journeymap.common.network.packets.WaypointNotificationPacket;
import journeymap.common.network.packets.WaypointPushPacket;
import journeymap.common.network.packets.WaypointQueryPacket;
import journeymap.common.network.packets.WaypointScopeRequestPacket;
import journeymap.common.network.packets.WaypointScopeResponsePacket;
import journeymap.common.network.packets.WaypointSettingsResponsePacket;
import journeymap.common.network.packets.WaypointSettingsUpdatePacket;
import journeymap.common.network.packets.WaypointShareOperationPacket;
import journeymap.common.network.packets.WaypointShareTargetsResponsePacket;

/**
 * Holds the transport and registers the mod's packets on it. Both sides register every packet;
 * each packet's handler acts only on the side it is meant for.
 */
public class CommonNetworkMod {
    /**
     * Static and shared by all instances, so the most recent constructor call wins: building a
     * second CommonNetworkMod replaces the transport that getTransport hands out. It is null until
     * the first constructor runs.
     */
    private static PacketRegistrationHandler transport;

    public CommonNetworkMod(PacketRegistrationHandler transport) {
        // Stored before any packet is registered, so the field is already set even if a later
        // register call throws partway through the list.
        CommonNetworkMod.transport = transport;
        // Adding a packet type takes one more line of this shape. Without it, the transport's
        // PACKET_MAP has no container for that class and registerPacket is never called for it.
        // Registering the same class twice replaces its earlier entry in PACKET_MAP, because that
        // map is keyed by class.
        transport.register(GlobalWaypointVisibilityPacket.CHANNEL, GlobalWaypointVisibilityPacket.class, GlobalWaypointVisibilityPacket::new, GlobalWaypointVisibilityPacket::encode, GlobalWaypointVisibilityPacket::handle);
        transport.register(OverlayClearPacket.CHANNEL, OverlayClearPacket.class, OverlayClearPacket::new, OverlayClearPacket::encode, OverlayClearPacket::handle);
        transport.register(OverlayRemovePacket.CHANNEL, OverlayRemovePacket.class, OverlayRemovePacket::new, OverlayRemovePacket::encode, OverlayRemovePacket::handle);
        transport.register(OverlayShowPacket.CHANNEL, OverlayShowPacket.class, OverlayShowPacket::new, OverlayShowPacket::encode, OverlayShowPacket::handle);
        transport.register(RemovePlayerPacket.CHANNEL, RemovePlayerPacket.class, RemovePlayerPacket::new, RemovePlayerPacket::encode, RemovePlayerPacket::handle);
        transport.register(WaypointAvailableScopesPacket.CHANNEL, WaypointAvailableScopesPacket.class, WaypointAvailableScopesPacket::new, WaypointAvailableScopesPacket::encode, WaypointAvailableScopesPacket::handle);
        transport.register(WaypointCrudRequestPacket.CHANNEL, WaypointCrudRequestPacket.class, WaypointCrudRequestPacket::new, WaypointCrudRequestPacket::encode, WaypointCrudRequestPacket::handle);
        transport.register(WaypointCrudResponsePacket.CHANNEL, WaypointCrudResponsePacket.class, WaypointCrudResponsePacket::new, WaypointCrudResponsePacket::encode, WaypointCrudResponsePacket::handle);
        transport.register(WaypointNotificationPacket.CHANNEL, WaypointNotificationPacket.class, WaypointNotificationPacket::new, WaypointNotificationPacket::encode, WaypointNotificationPacket::handle);
        transport.register(WaypointPushPacket.CHANNEL, WaypointPushPacket.class, WaypointPushPacket::new, WaypointPushPacket::encode, WaypointPushPacket::handle);
        transport.register(WaypointQueryPacket.CHANNEL, WaypointQueryPacket.class, WaypointQueryPacket::new, WaypointQueryPacket::encode, WaypointQueryPacket::handle);
        transport.register(WaypointScopeRequestPacket.CHANNEL, WaypointScopeRequestPacket.class, WaypointScopeRequestPacket::new, WaypointScopeRequestPacket::encode, WaypointScopeRequestPacket::handle);
        transport.register(WaypointScopeResponsePacket.CHANNEL, WaypointScopeResponsePacket.class, WaypointScopeResponsePacket::new, WaypointScopeResponsePacket::encode, WaypointScopeResponsePacket::handle);
        transport.register(WaypointSettingsResponsePacket.CHANNEL, WaypointSettingsResponsePacket.class, WaypointSettingsResponsePacket::new, WaypointSettingsResponsePacket::encode, WaypointSettingsResponsePacket::handle);
        transport.register(WaypointSettingsUpdatePacket.CHANNEL, WaypointSettingsUpdatePacket.class, WaypointSettingsUpdatePacket::new, WaypointSettingsUpdatePacket::encode, WaypointSettingsUpdatePacket::handle);
        transport.register(WaypointShareOperationPacket.CHANNEL, WaypointShareOperationPacket.class, WaypointShareOperationPacket::new, WaypointShareOperationPacket::encode, WaypointShareOperationPacket::handle);
        transport.register(WaypointShareTargetsResponsePacket.CHANNEL, WaypointShareTargetsResponsePacket.class, WaypointShareTargetsResponsePacket::new, WaypointShareTargetsResponsePacket::encode, WaypointShareTargetsResponsePacket::handle);
    }

    /**
     * Returns null if no CommonNetworkMod has been built yet; callers such as
     * ClientNetworkDispatcher.send call sendToServer on the result without checking for null.
     */
    public static PacketRegistrationHandler getTransport() {
        return transport;
    }
}
