package app.crypto;

import com.galtenor.user.account.util.Decrypt;

/**
 * Decrypts a reply with the protocol's first reply key.
 */
public class Decryptor {

    public static String decrypt(String text) {
        return Decrypt.decrypt(text, Decrypt.UTF_8);
    }
}
