/*
 * Encrypts and decrypts with AES using a 16-byte key, ECB mode and PKCS5 padding, and adds Base64
 * wrappers around it. encryptBase64 encrypts UTF-8 text under the shared aesKey and Base64-encodes
 * the result. decryptBase64 reverses that under a key the caller supplies. UserManager uses the
 * pair for stored preference values, and HttpUtil uses it for request bodies.
 */
package account.dialog;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /** The protocol's 16-byte key: the one its other copy holds (com.galtenor.kxqp.util.AES). */
    public static String aesKey = com.galtenor.kxqp.util.AES.mKey;

    public static String encryptBase64(String string) {
        try {
            // PKCS5 padding rounds the length up to the next multiple of 16 and always adds at
            // least one byte. For example, "true" (4 bytes) becomes 16 bytes, which encode to 24
            // Base64 characters plus the newline that Base64.DEFAULT appends.
            byte[] ret = encryptAes(string.getBytes("UTF-8"), aesKey.getBytes("UTF-8"));
            return new String(Base64.encode(ret, Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    public static String decryptBase64(String string, String key) {
        try {
            // A wrong key or damaged data usually fails the padding check. That surfaces as the
            // RuntimeException thrown from decryptAes, not as a wrong result.
            byte[] data = decryptAes(Base64.decode(string.getBytes(), Base64.DEFAULT), key.getBytes("UTF-8"));
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    public static byte[] encryptAes(byte[] data, byte[] key) {
        // The check counts UTF-8 bytes, not characters, so a 16-character key containing non-ASCII
        // characters is rejected here.
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec seckey = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");			// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, seckey);						// 初始化
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every failure from the cipher, checked or not, is rethrown unchecked, so callers see
            // only RuntimeException.
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    public static byte[] decryptAes(byte[] data, byte[] key) {
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec seckey =  new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, seckey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException("decrypt fail!", e);
        }
    }
}
