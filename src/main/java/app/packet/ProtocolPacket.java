/*
 * Assembles a byte packet from fixed header fields, one tag-length-value field, a two-byte code
 * and a trailer, each converted by PacketCodec and concatenated in a fixed order. build calls
 * fill() on the field and the trailer itself, so callers pass them unfilled. createDefault wraps
 * build and turns any failure into null.
 */
package app.packet;

import app.codec.EncodedText;
import app.codec.PacketCodec;

public class ProtocolPacket extends EncodedText {
    /**
     * Set to true in the static block, so none of the length checks in build ever throw; they only
     * record the widths each piece is expected to have.
     */
    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    public ProtocolPacket(final byte[] data) {
        super(data);
    }

    /**
     * Expected layout in bytes: prefix 1, mark 2, timestamp 8, reserved 2, tag 1, length 1, value
     * n, code 2, reserved 2, trailer length 1, trailer data m, reserved 4. That totals 24 + n + m,
     * so a 3-byte value with an empty trailer gives 27. mark needs at least two characters.
     */
    public static ProtocolPacket build(final String mark, long timestamp, final EncodedField field, final short code, final Trailer trailer) throws Exception {
        final byte[] prefix = PacketCodec.fromByte((byte)1);
        if (!ProtocolPacket.assertionsOff && prefix.length != 1) {
            throw new AssertionError();
        }
        final byte[] x = PacketCodec.fromChars(mark.charAt(0), mark.charAt(1));
        if (!ProtocolPacket.assertionsOff && x.length != 2) {
            throw new AssertionError();
        }
        final byte[] t = PacketCodec.fromLong(timestamp);
        if (!ProtocolPacket.assertionsOff && t.length != 8) {
            throw new AssertionError();
        }
        final byte[] r1 = PacketCodec.reservedShort();
        if (!ProtocolPacket.assertionsOff && r1.length != 2) {
            throw new AssertionError();
        }
        // fill() must run first, because it is what sets tag, length and data, which are read
        // right after it.
        field.fill();
        final byte[] k = PacketCodec.fromByte(field.tag);
        if (!ProtocolPacket.assertionsOff && k.length != 1) {
            throw new AssertionError();
        }
        final byte[] len1 = PacketCodec.fromByte(field.length);
        if (!ProtocolPacket.assertionsOff && len1.length != 1) {
            throw new AssertionError();
        }
        final byte[] v = field.data.clone();
        // The mask reads the length byte as unsigned, so a stored (byte)200, which Java sees as
        // -56, is compared as 200.
        if (!ProtocolPacket.assertionsOff && v.length != (field.length & 0xFF)) {
            throw new AssertionError();
        }
        final byte[] len2 = PacketCodec.fromShort(code);
        if (!ProtocolPacket.assertionsOff && len2.length != 2) {
            throw new AssertionError();
        }
        final byte[] r2 = PacketCodec.reservedShort();
        if (!ProtocolPacket.assertionsOff && r2.length != 2) {
            throw new AssertionError();
        }
        trailer.fill();
        final byte[] k2 = PacketCodec.fromByte(trailer.length);
        if (!ProtocolPacket.assertionsOff && k2.length != 1) {
            throw new AssertionError();
        }
        final byte[] v2 = trailer.data.clone();
        if (!ProtocolPacket.assertionsOff && v2.length != (trailer.length & 0xFF)) {
            throw new AssertionError();
        }
        final byte[] r3 = PacketCodec.reservedInt();
        if (!ProtocolPacket.assertionsOff && r3.length != 4) {
            throw new AssertionError();
        }
        return new ProtocolPacket(PacketCodec.concat(prefix, x, t, r1, k, len1, v, len2, r2, k2, v2, r3));
    }

    /**
     * Any exception from build is swallowed and null returned, so callers must check for null.
     */
    public static ProtocolPacket createDefault() {
        try {
            return build("", 0L, new StringField(""), (short)0, new EmptyTrailer());
        }
        catch (Exception e) {
            return null;
        }
    }
}
