/*
 * Sends the client a batch of server-defined polygon overlays for one mod, with each polygon's
 * rings, holes and display properties. encode walks the list through writeServerPolygon,
 * writeOverlayPolygon, writeRing and writeShapeProps, and the buffer constructor mirrors that walk
 * through the matching read helpers, so a change on one side must be made on the other at the same
 * position. Each count read from the buffer passes through PacketBounds.validateSize with a MAX_
 * constant before a list is sized from it. Enum sets travel as bitmasks of ordinals, and optional
 * strings travel behind a presence flag.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import journeymap.api.v2.common.Context;
import journeymap.api.v2.server.overlay.OverlayPoints;
import journeymap.api.v2.server.overlay.OverlayPolygon;
import journeymap.api.v2.server.overlay.OverlayShapeProps;
import journeymap.api.v2.server.overlay.ServerPolygon;
import journeymap.client.JourneymapClient;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.PacketBounds;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * S→C: publish a set of server polygons under this producer mod.
 *
 * Wire layout:
 *   utf     modId
 *   varint  serverPolygonCount (≤ MAX_SERVER_POLYGONS)
 *   each ServerPolygon:
 *     utf     overlayId
 *     int     dimension
 *     varint  overlayPolygonCount (≤ MAX_OVERLAY_POLYGONS)
 *     each OverlayPolygon:
 *       varint outerRingSize (≤ MAX_POINTS)
 *       long[] outerRing
 *       varint holeCount (≤ MAX_HOLES)
 *       each hole:
 *         varint holeRingSize (≤ MAX_POINTS)
 *         long[] holeRing
 *     OverlayShapeProps:
 *       int    fillColor
 *       float  fillOpacity
 *       int    strokeColor
 *       float  strokeWidth
 *       float  strokeOpacity
 *       varint displayOrder
 *       varint minZoom
 *       varint maxZoom
 *       varint uiBitmask    (bit ordinal → Context.UI value ordinal)
 *       varint mapTypeBitmask
 *       boolean has_label
 *       [utf label]
 *       boolean has_title
 *       [utf title]
 *
 * Size caps keep the reader from allocating huge lists if a corrupt packet declares a huge size.
 */
public class OverlayShowPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "overlay_show");

    /** Max ServerPolygons per packet. */
    public static final int MAX_SERVER_POLYGONS = 4096;
    /** Per ServerPolygon: max OverlayPolygons. */
    public static final int MAX_OVERLAY_POLYGONS = 4096;
    /** Per ring (outer or hole): max vertex count. */
    public static final int MAX_POINTS = 65_536;
    /** Per OverlayPolygon: max hole count. */
    public static final int MAX_HOLES = 1024;

    private final String modId;
    /**
     * Never null after construction: the sending constructor replaces null with an empty list, and
     * the reading constructor always builds one.
     */
    private final List<ServerPolygon> polygons;

    public OverlayShowPacket(String modId, List<ServerPolygon> polygons) {
        this.modId = modId;
        // With a null argument encode writes a count of zero instead of failing on size().
        this.polygons = polygons == null ? new ArrayList<>() : polygons;
    }

    public OverlayShowPacket(PacketBuffer buf) {
        try {
            this.modId = buf.func_150789_c(Short.MAX_VALUE);
            // The value validateSize returns, not the raw count, sizes the list and bounds the
            // loop.
            int spCount = PacketBounds.validateSize(buf.func_150792_a(), MAX_SERVER_POLYGONS, "OverlayShowPacket.serverPolygons");
            this.polygons = new ArrayList<>(spCount);
            for (int i = 0; i < spCount; i++) {
                polygons.add(readServerPolygon(buf));
            }
        } catch (IOException e) {
            throw new DecoderException(e);
        }
    }

    public String getModId() {
        return modId;
    }

    public List<ServerPolygon> getPolygons() {
        return polygons;
    }

    public void encode(PacketBuffer buf) {
        try {
            buf.func_150785_a(modId);
            // The reader takes this count as the exact number of ServerPolygon records that
            // follow.
            buf.func_150787_b(polygons.size());
            for (ServerPolygon sp : polygons) {
                writeServerPolygon(buf, sp);
            }
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write OverlayShowPacket: " + t);
        }
    }

    // ---- per-record encode/decode helpers ----

    private static void writeServerPolygon(PacketBuffer buf, ServerPolygon sp) throws IOException {
        buf.func_150785_a(sp.overlayId());
        buf.writeInt(sp.dimension());
        // The count goes before the polygons so the reader knows where the list ends and the shape
        // props begin.
        buf.func_150787_b(sp.polygons().size());
        for (OverlayPolygon op : sp.polygons()) {
            writeOverlayPolygon(buf, op);
        }
        // Props come after all of this record's polygons; readServerPolygon reads them at that
        // same position.
        writeShapeProps(buf, sp.props());
    }

    private static ServerPolygon readServerPolygon(PacketBuffer buf) throws IOException {
        String overlayId = buf.func_150789_c(Short.MAX_VALUE);
        int dimension = buf.readInt();
        int opCount = PacketBounds.validateSize(buf.func_150792_a(), MAX_OVERLAY_POLYGONS, "OverlayShowPacket.overlayPolygons");
        List<OverlayPolygon> polygons = new ArrayList<>(opCount);
        for (int i = 0; i < opCount; i++) {
            polygons.add(readOverlayPolygon(buf));
        }
        // Read only after the loop, since the props follow the last polygon on the wire.
        OverlayShapeProps props = readShapeProps(buf);
        return new ServerPolygon(overlayId, dimension, polygons, props);
    }

    private static void writeOverlayPolygon(PacketBuffer buf, OverlayPolygon op) {
        writeRing(buf, op.outer());
        List<OverlayPoints> holes = op.holes();
        // A null hole list is sent as a count of zero; readOverlayPolygon turns zero back into
        // null, so both null and empty lists arrive as null.
        if (holes == null) {
            buf.func_150787_b(0);
            return;
        }
        buf.func_150787_b(holes.size());
        for (OverlayPoints hole : holes) {
            writeRing(buf, hole);
        }
    }

    private static OverlayPolygon readOverlayPolygon(PacketBuffer buf) {
        OverlayPoints outer = readRing(buf);
        int holeCount = PacketBounds.validateSize(buf.func_150792_a(), MAX_HOLES, "OverlayShowPacket.holes");
        // Zero holes yields a null hole list rather than an empty one, so client code reading
        // holes() must accept null.
        if (holeCount == 0) {
            return new OverlayPolygon(outer, null);
        }
        List<OverlayPoints> holes = new ArrayList<>(holeCount);
        for (int i = 0; i < holeCount; i++) {
            holes.add(readRing(buf));
        }
        return new OverlayPolygon(outer, holes);
    }

    private static void writeRing(PacketBuffer buf, OverlayPoints ring) {
        // Each point is one long written as stored, preceded by the point count.
        List<Long> pts = ring.points();
        buf.func_150787_b(pts.size());
        for (long p : pts) {
            buf.writeLong(p);
        }
    }

    private static OverlayPoints readRing(PacketBuffer buf) {
        // An outer ring or hole with zero points is still read, as an empty OverlayPoints.
        int n = PacketBounds.validateSize(buf.func_150792_a(), MAX_POINTS, "OverlayShowPacket.points");
        List<Long> pts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            pts.add(buf.readLong());
        }
        return new OverlayPoints(pts);
    }

    private static void writeShapeProps(PacketBuffer buf, OverlayShapeProps p) throws IOException {
        buf.writeInt(p.fillColor());
        buf.writeFloat(p.fillOpacity());
        buf.writeInt(p.strokeColor());
        buf.writeFloat(p.strokeWidth());
        buf.writeFloat(p.strokeOpacity());
        // Order and display settings follow the colours and the three floats, in the same order
        // readShapeProps takes them.
        buf.func_150787_b(p.displayOrder());
        buf.func_150787_b(p.minZoom());
        buf.func_150787_b(p.maxZoom());
        // Enum sets are flattened to int masks here; fromBitmask rebuilds them on the reading
        // side.
        buf.func_150787_b(toBitmask(p.activeUIs(), Context.UI.values().length));
        buf.func_150787_b(toBitmask(p.activeMapTypes(), Context.MapType.values().length));
        // Label then title, each behind a presence flag, so either may be null.
        writeNullableUtf(buf, p.label());
        writeNullableUtf(buf, p.title());
    }

    private static OverlayShapeProps readShapeProps(PacketBuffer buf) throws IOException {
        int fillColor = buf.readInt();
        float fillOpacity = buf.readFloat();
        int strokeColor = buf.readInt();
        float strokeWidth = buf.readFloat();
        float strokeOpacity = buf.readFloat();
        int displayOrder = buf.func_150792_a();
        int minZoom = buf.func_150792_a();
        int maxZoom = buf.func_150792_a();
        // The two masks are read as plain ints first and turned into enum sets afterwards.
        int uiBits = buf.func_150792_a();
        int mtBits = buf.func_150792_a();
        Set<Context.UI> uis = fromBitmask(uiBits, Context.UI.class);
        Set<Context.MapType> mts = fromBitmask(mtBits, Context.MapType.class);
        String label = readNullableUtf(buf);
        String title = readNullableUtf(buf);
        return new OverlayShapeProps(fillColor, fillOpacity, strokeColor, strokeWidth, strokeOpacity,
            displayOrder, minZoom, maxZoom, uis, mts, label, title);
    }

    /**
     * Returns 0 for a null or empty set, and fromBitmask turns 0 into an empty EnumSet, so a null
     * set arrives as an empty one.
     */
    private static <E extends Enum<E>> int toBitmask(Set<E> values, int size) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        // Only ordinals below size are encoded.
        int bits = 0;
        for (E e : values) {
            if (e.ordinal() < size) {
                // Example: a set holding the constants with ordinals 0 and 2 gives 1 | 4 = 5.
                bits |= (1 << e.ordinal());
            }
        }
        return bits;
    }

    private static <E extends Enum<E>> Set<E> fromBitmask(int bits, Class<E> clazz) {
        // Bit i selects the constant at index i of getEnumConstants(), which is declaration order;
        // e.g. bits 5 yields ordinals 0 and 2, so sender and receiver need the same constant
        // order.
        EnumSet<E> set = EnumSet.noneOf(clazz);
        E[] all = clazz.getEnumConstants();
        for (int i = 0; i < all.length; i++) {
            if ((bits & (1 << i)) != 0) {
                set.add(all[i]);
            }
        }
        return set;
    }

    private static void writeNullableUtf(PacketBuffer buf, String value) throws IOException {
        // The flag lets null survive the round trip; readNullableUtf returns null when it reads
        // false.
        buf.writeBoolean(value != null);
        if (value != null) {
            buf.func_150785_a(value);
        }
    }

    private static String readNullableUtf(PacketBuffer buf) throws IOException {
        return buf.readBoolean() ? buf.func_150789_c(Short.MAX_VALUE) : null;
    }

    public static void handle(PacketContext<OverlayShowPacket> ctx) {
        // Only the client acts; the message goes to the client packet handler with its modId and
        // polygons.
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onOverlayShow(ctx.message());
        }
    }
}
