/*
 * Base64-decodes a string, XORs every byte with each byte of a key in turn, and returns the result
 * either as UTF-8 text or as re-encoded Base64.
 */
package account.dialog;

import android.util.Base64;

public class XorCodec {

    /**
     * XOR解码方法
     * 
     * 使用指定的key对data进行异或解码，然后根据formatType返回不同格式
     * 
     * @param data      输入的字符串数据（通常是Base64编码的字符串）
     * @param key       加密密钥
     * @param formatType 输出格式类型："utf-8"返回UTF-8字符串，"base64"返回Base64编码字符串
     * @return 解码后的字符串，失败返回null
     */
    public static String xorDecode(String data, String key, String formatType) {
        try {
            byte[] keybs = key.getBytes("utf-8");
            byte[] datab = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
            
            // Each key byte is applied to every data byte, so the net effect is an XOR with a
            // single byte, the XOR of all the key bytes. For example, key bytes 0x0F and 0x03
            // together XOR each data byte with 0x0C. An empty key leaves the data unchanged.
            for (byte aKey : keybs) {
                for (int j = 0; j < datab.length; j++) {
                    datab[j] = (byte) (datab[j] ^ aKey);
                }
            }
            
            // formatType is compared ignoring case. Any other value returns null, as does any
            // exception, such as invalid Base64 or a null argument.
            if (formatType.equalsIgnoreCase("utf-8")) {
                return new String(datab, "utf-8");
            } else if (formatType.equalsIgnoreCase("base64")) {
                return android.util.Base64.encodeToString(datab, android.util.Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * XOR解码方法（使用默认key ""）
     *
     * @param data      输入的字符串数据（通常是Base64编码的字符串）
     * @param formatType 输出格式类型："utf-8"返回UTF-8字符串，"base64"返回Base64编码字符串
     * @return 解码后的字符串
     */
    public static String xorDecodeToFormat(String data, String formatType) {
        return xorDecode(data, "", formatType);
    }
}
