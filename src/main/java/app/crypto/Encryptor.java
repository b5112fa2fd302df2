package app.crypto;

import com.galtenor.kxqp.util.AES;

/**
 * Encrypts a request body with the protocol's AES (Base64 text).
 */
public class Encryptor {

    public static String encrypt(String json) {
        return AES.encryptToBase64(json);
    }
}
