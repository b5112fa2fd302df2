/*
 * Encrypts a UTF-8 string with AES under a class-level key and returns the result of
 * Base642.encode on the ciphertext; encrypt turns text and key into bytes and hands them to
 * encryptAes, which checks the key length first.
 */
package com.galtenor.kxqp.gs.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static String aesKey = "YOUR_AES_KEY_16B";

    public static byte[] encryptAes(byte[] data, byte[] key) {
        Preconditions.requireNonEmpty(data, "data");
        Preconditions.requireNonEmpty(key, "key");

        // AES-128 needs exactly 16 key bytes; sixteen ASCII characters give 16 UTF-8 bytes, but
        // non-ASCII characters take more and fail here.
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }

        try {
            SecretKey originalKey = new SecretKeySpec(key, "AES");
            byte[] raw = originalKey.getEncoded();
            SecretKey secretKey = new SecretKeySpec(raw, "AES");

            // 指定要使用ECB模式

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // PKCS5 padding adds 1 to 16 bytes, so a 20-byte input yields 32 bytes.
            byte[] bts = cipher.doFinal(data);
            return bts;
        }catch (Exception e) {
            // Checked cipher exceptions are rethrown unchecked, keeping the cause.
            throw new RuntimeException("encrypt fail!", e);
        }
    }
    public static String encrypt(String data) {
        try {
            byte[] originalData = data.getBytes("UTF-8");
            byte[] key = aesKey.getBytes("UTF-8");
            byte[] encryptedData = AesCipher.encryptAes(originalData, key);
            return new String(Base642.encode(encryptedData));
        }catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }
}
