/*
 * Reverses a repeated-key XOR. The content is Base64-decoded and every byte is XORed with each key
 * byte in turn. The bytes are then returned as UTF-8 text or re-encoded as Base64, depending on
 * outputType.
 */
package com.galtenor.kxqp.gs.util;

import android.util.Base64;

public class XorCipher
{
    // Constructors
    public XorCipher(){}
    public static String key = "";

    // 解密字符串
    public static String xorDecode(String content, String cryptKey, String outputType)
    {
        try
        {
            // 密钥转为字节数组
            byte[] keyArr = cryptKey.getBytes("utf-8");

            // 解析内容
            byte[] contents = Base64.decode(content, Base64.DEFAULT);

            // 对每个密钥
            for(int j = 0; j < keyArr.length; j++)
            {
                // Applying each key byte to the whole array is the same as one XOR with all key
                // bytes combined, so key bytes 0x61 and 0x62 act as a single 0x03.
                byte    jByte = keyArr[j];
                int     len = contents.length;

                for(int i = 0; i < len; i++)
                {
                    // 进行异或
                    contents[i] = (byte)(contents[i] ^ jByte);
                }
            }

            // 解密后转成字符串
            if(outputType.equalsIgnoreCase("utf-8") == true)
                return new String(contents, "utf-8");
            // 解密后转成base64文本
            else if(outputType.equalsIgnoreCase("base64") == true)
                return Base64.encodeToString(contents, Base64.DEFAULT);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Any caught exception, such as bad Base64 or a null argument, ends here with null, as
        // does an outputType other than "utf-8" or "base64" in any letter case.
        return null;
    }

    // 使用空密钥解密字符串
    public static String xorDecodeUtf8(String content, String outputType)
    {
        return xorDecode(content, "", outputType);
    }
}
