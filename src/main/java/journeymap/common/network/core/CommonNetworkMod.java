package journeymap.common.network.core;

/**
 * Holds the transport and registers the mod's packets on it.
 */
public class CommonNetworkMod {
    private static PacketRegistrationHandler transport;

    public CommonNetworkMod(PacketRegistrationHandler transport) {
        CommonNetworkMod.transport = transport;
    }

    public static PacketRegistrationHandler getTransport() {
        return transport;
    }
}
