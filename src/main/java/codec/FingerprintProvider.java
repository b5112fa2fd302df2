package codec;

import com.galtenor.user.account.util.Decrypt;

/**
 * Decodes an encrypted reply with the given key (Decrypt.decrypt(text, key, type)).
 */
public class FingerprintProvider {

    public static String decode(String text, String key, String decodeType) {
        return Decrypt.decrypt(text, key, decodeType);
    }
}
