/*
 * Converts bytes to lowercase hex text with two digits per byte, returning null for a null array.
 * Each byte is masked to 0..255 and zero-padded, so 10 gives "0a" and -1 gives "ff".
 */
package com.galtenor.kxqp.gs.util;

/**
 * 16进制工具类
 *
 */
public abstract class HexUtil {
    /**
     * 转16进制输出
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xff;
            if (value < 16) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toString(value, 16));
        }
        return stringBuffer.toString();
    }
}
