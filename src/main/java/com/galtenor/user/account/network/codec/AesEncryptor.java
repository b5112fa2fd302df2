/*
 * Encrypts bytes with AES in ECB mode with PKCS5 padding, and offers a string helper that encrypts
 * UTF-8 text with the class's static key and returns the cipher bytes as Base64 text through
 * Base64Encoder. JsonBodyConverter uses the string form for the request bodies it builds.
 */
package com.galtenor.user.account.network.codec;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    //AES加解密key
    private static String key = "";

    /**
     * 有效的AES密匙长度, 单位bytes
     */
    public static final int AES_KEY_LENGTH = 16;

    /**
     * AES加密算法名字
     */
    public static final String AES_ALGORITHM = "AES";

    /**
     * AES加密法名字
     */
    public static final String AES_ECB_PADDING = "AES/ECB/PKCS5Padding";

    /**
     * 使用AES加密
     *
     * @param data 源数据
     * @param aesKey 密匙
     * @return 加密后的数据
     */
    public static byte[] encrypt(byte[] data, byte[] aesKey) {
        Preconditions.checkNotEmpty(data, "data");
        Preconditions.checkNotEmpty(aesKey, "key");
        // Only 16-byte keys pass, which selects AES-128; a null or empty array has already been
        // rejected by Preconditions with IllegalArgumentException.
        if (aesKey.length != AES_KEY_LENGTH) {
            throw new RuntimeException("Invalid AES key length (must be " + AES_KEY_LENGTH + " bytes)");
        }
        try {
            byte[] enCodeFormat = new SecretKeySpec(aesKey, AES_ALGORITHM).getEncoded();
            SecretKeySpec seckey = new SecretKeySpec(enCodeFormat, AES_ALGORITHM);
            Cipher cipher = Cipher.getInstance(AES_ECB_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, seckey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any cipher failure, such as an unavailable algorithm, is rethrown unchecked with the
            // cause attached.
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    public static String encryptString(String s) {
        String result;
        try {
            byte[] byteSource = s.getBytes("UTF-8");
            byte[] byteKey = key.getBytes("UTF-8");
            byte[] encrypt = AesEncryptor.encrypt(byteSource, byteKey);
            // Cipher output comes in 16-byte blocks, so a 5-byte string encrypts to 16 bytes and
            // encodes to 24 Base64 characters with no line breaks.
            result = new String(Base64Encoder.encode(encrypt));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encrypt fail!", e);
        }
        return result;
    }
}
