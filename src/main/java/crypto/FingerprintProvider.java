package crypto;

/**
 * Another name for the protocol's reply decryption (Decrypt.decrypt(text, key, type)).
 */
public class FingerprintProvider extends com.galtenor.user.account.util.Decrypt {
}
