/*
 * Holds raw bytes and turns them into a String through PacketCodec.decodeToString when asked.
 */
package app.codec;

public class EncodedText {
    public final byte[] data;

    public EncodedText(byte[] data) {
        this.data = data;
    }

    public final String asString() {
        return PacketCodec.decodeToString(this.data);
    }
}
