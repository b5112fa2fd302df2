package crypto;

import com.galtenor.kxqp.util.AES;

/**
 * Encrypts a request payload with the protocol's AES (Base64 text).
 */
public class PayloadEncryptor {

    public static String encrypt(String json) {
        return AES.encryptToBase64(json);
    }
}
