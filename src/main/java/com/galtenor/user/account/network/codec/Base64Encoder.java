/*
 * Encodes bytes to standard Base64 with '=' padding, optionally split into 76-character lines each
 * followed by CRLF. A static block fills the tables once; encode sizes the output first, writes
 * four characters per full 3-byte group, then the padded tail, placing separators at fixed offsets
 * as it goes.
 */
package com.galtenor.user.account.network.codec;

public class Base64Encoder {

    private static byte[] DECODE_TABLE;

    private static byte[] ENCODE_TABLE;

    static {
        DECODE_TABLE = new byte[255];
        ENCODE_TABLE = new byte[64];
        for (int i = 0; i < 255; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // ENCODE_TABLE maps each 6-bit value 0–63 to a character: 0–25 upper-case letters, 26–51
        // lower-case, 52–61 digits, then '+' and '/'.
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (byte) ('A' + i);
        }

        for (int i = 0, j = 26; i <= 25; i++, j++) {
            ENCODE_TABLE[j] = (byte) ('a' + i);
        }

        for (int i = 0, j = 52; i <= 9; i++, j++) {
            ENCODE_TABLE[j] = (byte) ('0' + i);
        }


        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * 分块输出时使用的行分隔符
     */
    static final byte[] LINE_SEPARATOR = "\r\n".getBytes();

    /**
     * 将原始字节数组编码为BASE64编码的字节数组
     * @param binaryData 原始字节数组
     * @param chunked 返回 包含回车换行符的字节数组
     * @return BASE64编码的字节数组
     */
    public static byte[] encode(byte[] binaryData, boolean chunked) {
        // Every 3 bytes, and any partial group, become 4 characters: 4 input bytes are 32 bits,
        // one triplet plus 8 bits, so 8 output bytes; empty input gives an empty array.
        int lengthDataBits = binaryData.length * 8;
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        byte[] encodedData = null;

        if (fewerThan24bits != 0) {
            encodedData = new byte[(numberTriplets + 1) * 4];
        } else {
            encodedData = new byte[numberTriplets * 4];
        }

        int lastDataIndex = -1;
        int lineLength = 0;
        int chunksCount = 0;
        int nextSeparatorIndex = 76;
        if (chunked) {

            // 计算 行分隔符数量
            lineLength = LINE_SEPARATOR.length == 0 ? 0
                    : (int) Math.ceil(encodedData.length / 76.0f);

            // Lines are counted rounding up, so a final partial line also gets a separator; 57
            // input bytes give 76 characters, one line, and 78 bytes in all.
            encodedData = new byte[encodedData.length + LINE_SEPARATOR.length * lineLength];
        }
        // 编码 一组一组的数据
        for (int i = 0; i < numberTriplets; i++) {

            byte b1 = binaryData[(3 * i)], b2 = binaryData[3 * i + 1], b3 = binaryData[3 * i + 2];

            byte l = (byte) (b2 & 0x0F), k = (byte) (b1 & 0x03);

            // Bytes shift as signed ints, so the XOR clears the copied sign bits: 0xF0 shifts to
            // 0xFC, and XOR 0xC0 leaves 0x3C, the top six bits.
            byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);
            byte val2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xF0);
            byte val3 = (b3 & 0x80) == 0 ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xFC);

            encodedData[++lastDataIndex] = ENCODE_TABLE[val1];
            // The low 2 bits of b1 join the high 4 of b2, and next the low 4 of b2 join the high 2
            // of b3.
            encodedData[++lastDataIndex] = ENCODE_TABLE[k << 4 | val2];
            encodedData[++lastDataIndex] = ENCODE_TABLE[l << 2 | val3];
            encodedData[++lastDataIndex] = ENCODE_TABLE[b3 & 0x3F];

            // 是否 分割行
            if (chunked) {
                if (lastDataIndex + 1 == nextSeparatorIndex) {
                    System.arraycopy(LINE_SEPARATOR, 0, encodedData, lastDataIndex + 1,
                            LINE_SEPARATOR.length);
                    chunksCount++;
                    // 76 is a multiple of 4, so lines end on group boundaries; after n separators
                    // the next sits past n CRLFs and n+1 lines, so the second lands at 2 + 152 =
                    // 154.
                    nextSeparatorIndex = LINE_SEPARATOR.length * chunksCount + (chunksCount + 1) * 76;
                    lastDataIndex += LINE_SEPARATOR.length;
                }
            }
        }


        // An 8-bit remainder is one byte, giving two characters and "=="; 16 bits are two bytes,
        // giving three characters and "=".
        switch (fewerThan24bits) {
            case 8: {
                byte b1 = binaryData[(3 * numberTriplets)];

                byte k = (byte) (b1 & 0x03),
                        val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);

                encodedData[++lastDataIndex] = ENCODE_TABLE[val1];
                encodedData[++lastDataIndex] = ENCODE_TABLE[k << 4];
                encodedData[++lastDataIndex] = '=';
                encodedData[++lastDataIndex] = '=';
                break;
            }

            case 16: {

                byte b1 = binaryData[(3 * numberTriplets)],
                        b2 = binaryData[(3 * numberTriplets + 1)];

                byte l = (byte) (b2 & 0x0F), k = (byte) (b1 & 0x03);

                byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);
                byte val2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xF0);

                encodedData[++lastDataIndex] = ENCODE_TABLE[val1];
                encodedData[++lastDataIndex] = ENCODE_TABLE[k << 4 | val2];
                encodedData[++lastDataIndex] = ENCODE_TABLE[l << 2];
                encodedData[++lastDataIndex] = '=';
                break;
            }
        }

        if (chunked) {
            // The loop never ends a partial last line, so its separator goes at the very end; 3
            // input bytes become 4 characters followed by CRLF in 6 bytes.
            if (chunksCount < lineLength) {
                System.arraycopy(LINE_SEPARATOR, 0, encodedData, encodedData.length - LINE_SEPARATOR.length,
                        LINE_SEPARATOR.length);
            }
        }

        return encodedData;
    }

    public static byte[] encode(byte[] binaryData) {
        return encode(binaryData, false);
    }
}
