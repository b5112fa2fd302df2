/*
 * Part of the server stand-in (see StandIn): the server's side of the app's protocol encryption,
 * for the endpoints of every part.
 * - Requests that the app encrypts (NetUtils.post, NetworkUtils.postAuto/postEncrypted,
 *   HttpUtil.postAuto, EncryptBody, RequestBodyConverter): the body is Base64 (with line breaks) of
 *   AES/ECB/PKCS5Padding over the UTF-8 JSON, with the app's 16-byte key (com.galtenor.kxqp.util.AES).
 * - Replies that the app decrypts (Decrypt.decrypt, decrypt2, ResponseDecoder, CryptoUtil ...): Base64
 *   of the UTF-8 JSON whose bytes are XORed with each byte of the reply key in turn; REPLY_KEY for
 *   Decrypt.decrypt(text, type), REPLY_KEY2 for Decrypt.decrypt2, or the key that the caller names.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

    public static final String REPLY_KEY = com.galtenor.user.account.util.Decrypt.LYL_KEY;
    public static final String REPLY_KEY2 = com.galtenor.user.account.util.Decrypt.LYL_KEY2;

    private Crypto() {
    }

    /** The plain text of an encrypted request body. */
    public static String decryptRequest(StandIn.Req req) throws Exception {
        return decrypt(req.text());
    }

    /** The plain text of a value that the app encrypted (Base64 of AES, as in a request body). */
    public static String decrypt(String base64) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64.trim());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = com.galtenor.kxqp.util.AES.mKey.getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /** The JSON of an encrypted request body. */
    public static JsonElement requestJson(StandIn.Req req) throws Exception {
        return JsonParser.parseString(decryptRequest(req));
    }

    /** Text encrypted as a reply with the given key. */
    public static String encryptReply(String text, String key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= k;
            }
        }
        return Base64.getMimeEncoder().encodeToString(data);
    }

    /** A reply holding the value (a JSON string or an object that Gson writes), encrypted with the key. */
    public static StandIn.Reply reply(Object value, String key) {
        String json = value instanceof String ? (String) value : new Gson().toJson(value);
        return StandIn.Reply.text(encryptReply(json, key));
    }
}
