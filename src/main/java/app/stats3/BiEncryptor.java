package app.stats3;

/**
 * The encryptor BiLoader gives the BI SDK for its payloads. The SDK here is a stand-in that keeps
 * its events and sends nothing, so no receiver defines a cipher: payloads pass unchanged.
 */
public class BiEncryptor {
    public static byte[] encrypt(byte[] data, int type) {
        return data;
    }
}
