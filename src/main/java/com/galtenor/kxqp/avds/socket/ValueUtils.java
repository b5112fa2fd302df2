/*
 * Converts a long to and from eight big-endian bytes.
 */
package com.galtenor.kxqp.avds.socket;

/**
 * The 8-byte big-endian lengths of the ad socket's frames.
 */
public class ValueUtils {

    public static long bytes2Long(byte[] bytes) {
        long value = 0;
        // Reads at most eight bytes; {1, 2} yields 258.
        for (int i = 0; i < 8 && i < bytes.length; i++) {
            // The 0xff mask stops negative bytes from sign-extending.
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    public static byte[] long2Bytes(long value) {
        byte[] bytes = new byte[8];
        // The lowest byte goes last.
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }
}
