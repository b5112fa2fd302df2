/*
 * Tag, one-byte length and payload, which subclasses set in fill().
 */
package app.packet;

public abstract class EncodedField {
    public byte tag;
    public byte length;
    public byte[] data;

    public abstract void fill() throws Exception;

}
