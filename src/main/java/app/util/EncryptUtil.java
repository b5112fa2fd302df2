package app.util;

import com.galtenor.kxqp.util.AES;

/**
 * Encrypts request bodies and stored values with the protocol's AES (Base64 text) and decrypts them.
 */
public class EncryptUtil {

    public static String encryptToBase64(String text) {
        return AES.encryptToBase64(text);
    }

    public static String encrypt(String text) {
        return AES.encryptToBase64(text);
    }

    public static String encode(String text) {
        return AES.encryptToBase64(text);
    }

    public static String decrypt(String base64) {
        return AES.decryptFromBase64(base64, AES.mKey);
    }
}
