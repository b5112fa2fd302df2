/*
 * Returns the lowercase hex MD5 of the string's default-charset bytes, always 32 characters long.
 * Any failure, including the NullPointerException from a null input, is caught and yields null.
 */
package app.util2;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String str) {
        String result = null;
        try {
            MessageDigest md5Builder = MessageDigest.getInstance("MD5");
            md5Builder.update(str.getBytes());
            byte[] bts = md5Builder.digest();
            if (bts.length > 0) {
                result = bytesToHexString(bts);
            }
        } catch (Throwable tr) {

        }

        return result;
    }

    private static String bytesToHexString(byte[] bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] buf = new char[bytes.length * 2];
        int c = 0;
        for (byte b : bytes) {
            // The byte is sign-extended to an int before the shift, so the 0x0f mask is needed:
            // byte 0xAB (-85) gives nibbles 10 and 11, written as "ab".
            buf[c++] = hexDigits[(b >>> 4) & 0x0f];
            buf[c++] = hexDigits[b & 0x0f];
        }

        return new String(buf);
    }

}
