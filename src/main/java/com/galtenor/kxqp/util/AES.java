package com.galtenor.kxqp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import account.dialog.AesCipher;

/**
 * The protocol's request encryption: AES/ECB/PKCS5Padding with the 16-byte key, sent as Base64
 * (the cipher is account.dialog.AesCipher's).
 */
public class AES {

    /** The same placeholder key as com.galtenor.kxqp.gs.util.AesCipher's. */
    public static String mKey = "YOUR_AES_KEY_16B";

    public static String encryptToBase64(String text) {
        byte[] data = AesCipher.encryptAes(text.getBytes(StandardCharsets.UTF_8), mKey.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String decryptFromBase64(String base64, String key) {
        return AesCipher.decryptBase64(base64, key);
    }
}
