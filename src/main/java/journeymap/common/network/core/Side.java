package journeymap.common.network.core;

/**
 * The logical side a packet is handled on.
 */
public enum Side {
    /**
     * The side on which PacketContext's sender is null.
     */
    CLIENT,
    SERVER
}
