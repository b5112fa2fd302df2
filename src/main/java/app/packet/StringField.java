/*
 * Encodes the text as UTF-8 into data under tag 1, storing the byte count cast to a byte.
 */
package app.packet;

public final class StringField extends EncodedField {
    public final String text;

    public StringField(final String text) {
        this.text = text;
    }

    @Override
    public void fill() throws Exception {
        this.tag = 1;
        this.length = (byte)(this.data = this.text.getBytes("UTF-8")).length;
    }
}
