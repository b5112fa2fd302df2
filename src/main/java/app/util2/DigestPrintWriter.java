/*
 * PrintWriter that also feeds everything it writes into a MessageDigest, so a hash of the output
 * builds up as it is written. Strings and char arrays are encoded with the default charset before
 * hashing, and an optional filter can keep whole strings out of the digest.
 */
package app.util2;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class DigestPrintWriter extends PrintWriter {

    public MessageDigest digest;

    public StringFilter filter;

    /**
     * The charset is set only when a digest exists, and every digest update is guarded by a null
     * check, so a null charset is never used.
     */
    public Charset charset = null;

    public DigestPrintWriter(final OutputStream out, MessageDigest digest, StringFilter filter) {
        super(out);
        this.digest = digest;
        this.filter = filter;
        if (digest != null) {
            this.charset = Charset.defaultCharset();
        }
    }

    @Override
    public void write(int oneChar) {
        super.write(oneChar);
        // Only the low 8 bits of a single char are hashed: char 0x4E2D adds byte 0x2D, unlike the
        // charset-encoded paths below.
        if (null != digest)
            digest.update((byte) oneChar);
    }

    @Override
    public void write(String str, int offset, int len) {
        super.write(str, offset, len);

        if (digest != null && (filter == null || filter.accept(str))) {
            // The filter judges the whole string even though only the slice is hashed;
            // CharBuffer.wrap for a CharSequence takes an end index, hence len + offset, while the
            // char[] overload below takes a length.
            digest.update(charset.encode(CharBuffer.wrap(str, offset, len + offset)));
        }
    }

    @Override
    public void write(char[] buf, int offset, int len) {
        super.write(buf, offset, len);
        if (null != digest)
            digest.update(charset.encode(CharBuffer.wrap(buf, offset, len)));
    }

    /**
     * The default accepts every string; subclasses override accept to leave strings out of the
     * digest.
     */
    public static class StringFilter {
        public boolean accept(String str) {
            return true;
        }
    }
}
