package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.AES;

/**
 * The protocol's reply decryption (com.galtenor.user.account.util.Decrypt: Base64, then XOR with
 * each byte of the key), with the members the kxqp callers use besides.
 */
public class Decrypt extends com.galtenor.user.account.util.Decrypt {

    /** Key of the AES-encrypted values that come with a reply. */
    public static final String AESKey = AES.mKey;

    /** Whether the text is Base64 (line breaks allowed), as encrypted replies are. */
    public static boolean isBase64(String text) {
        if (text == null) {
            return false;
        }
        String s = text.replaceAll("\\s", "");
        return !s.isEmpty() && s.length() % 4 == 0 && s.matches("[A-Za-z0-9+/]+={0,2}");
    }
}
