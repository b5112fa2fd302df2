/*
 * Reversible byte scrambling with a text key: encrypt turns UTF-8 text into Base64 of XOR-ed
 * bytes, and decrypt undoes it by decoding the Base64 and applying the same XOR. Because XOR is
 * its own inverse, decrypting with the key that encrypt used gives back the original text.
 */
package com.galtenor.user.account.util;

import android.util.Base64;

public class Decrypt {
    public static final String LYL_KEY = "YOUR_XOR_KEY";
    public static final String LYL_KEY2 = "YOUR_XOR_KEY_2";
    public static final String UTF_8 = "utf-8";

    public static String decrypt(String textStr, String decodeType) {
        return decrypt(textStr, LYL_KEY, decodeType);
    }

    public static String decrypt2(String textStr, String decodeType) {
        return decrypt(textStr, LYL_KEY2, decodeType);
    }

    public static String decrypt(String textStr, String key, String decodeType) {
        try {
            byte[] keyb = key.getBytes(UTF_8);

            byte[] srcs = Base64.decode(textStr, Base64.DEFAULT);
            // Every data byte is XOR-ed with each key byte in turn, so for a key of bytes a and b
            // each byte ends up as s^a^b.
            for (int n = 0; n < keyb.length; n++) {
                byte n1 = keyb[n];
                for (int i = 0; i < srcs.length; i++) {
                    srcs[i] = (byte) (srcs[i] ^ n1);
                }
            }
            // decodeType picks the output: "utf-8" returns text, "base64" re-encodes the bytes,
            // and any other value returns null; null is also returned if decoding throws.
            if (decodeType.equalsIgnoreCase(UTF_8)) {
                return new String(srcs, UTF_8);
            } else if (decodeType.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(srcs, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String text) {
        return encrypt(text, LYL_KEY);
    }

    public static String encrypt(String text, String key) {
        try {
            byte[] keyb = key.getBytes(UTF_8);
            byte[] srcs = text.getBytes(UTF_8);
            for (int n = 0; n < keyb.length; n++) {
                byte n1 = keyb[n];
                for (int i = 0; i < srcs.length; i++) {
                    srcs[i] = (byte) (srcs[i] ^ n1);
                }
            }
            return Base64.encodeToString(srcs, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
