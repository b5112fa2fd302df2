/*
 * Encodes bytes to Base64 text bytes and decodes them back, using two lookup tables filled once in
 * the static block. encode writes 4 output bytes per 3 input bytes, with padding. When chunked, it
 * also writes a line separator after every 76 output bytes and one at the end. decode first drops
 * every byte that is neither in the alphabet nor padding, then strips trailing padding and
 * rebuilds 3 bytes from each group of 4.
 */
package com.galtenor.kxqp.gs.util;

public class Base64Coder {
    public static final byte[] lineSeparatorBytes = "\r\n".getBytes();
    /**
     * Maps an input byte code to its 6-bit value, or to -1 for bytes outside the alphabet;
     * isAlphabetChar relies on that -1.
     */
    public static byte[] decodeTable = new byte[255];
    /**
     * Maps each 6-bit value 0..63 to its output byte, the inverse of decodeTable's valid entries.
     */
    public static byte[] encodeTable = new byte[64];

    static {
        int i;
        for (i = 0; i < decodeTable.length; i++) {
            // Every code starts out invalid, so only the entries set below are accepted.
            decodeTable[i] = -1;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            // 'A'..'Z' map to 0..25, and the next loop maps 'a'..'z' to 26..51.
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = 57; i >= 48; i--) {
            // Codes 48..57 map to 52..61, matching encodeTable's entries 52..61, which start at
            // '0'.
            decodeTable[i] = (byte) (i - 48 + 52);
        }
        // These two entries mirror encodeTable[62] and encodeTable[63] set below.
        decodeTable[43] = 62;
        decodeTable[47] = 63;
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (byte) ('A' + i);
        }
        i = 26;
        for (int j = 0; i <= 51; j++) {
            encodeTable[i] = (byte) ('a' + j);
            i++;
        }
        i = 52;
        for (int j = 0; i <= 61; j++) {
            encodeTable[i] = (byte) ('0' + j);
            i++;
        }
        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }

    public static byte[] decode(byte[] bytes) {
        return decodeFiltered(bytes);
    }

    public static byte[] decodeFiltered(byte[] data) {
        byte[] filtered = discardNonAlphabet(data);
        // Input with nothing left after filtering decodes to an empty array.
        if (filtered.length == 0) {
            return new byte[0];
        }
        int quadCount = filtered.length / 4;
        int i = 0;
        int dataLength = filtered.length;
        // Strips trailing padding to count the real characters; input made only of padding decodes
        // to empty.
        while (filtered[dataLength - 1] == (byte) 61) {
            dataLength--;
            if (dataLength == 0) {
                return new byte[0];
            }
        }
        // Each group of 4 yields 3 bytes and each padding byte removes one, so the size is
        // characters minus groups. "QUJD" gives 4 - 1 = 3, "QUI=" gives 3 - 1 = 2 and "QQ==" gives
        // 2 - 1 = 1.
        byte[] result = new byte[(dataLength - quadCount)];
        int outIndex = 0;
        int nextOutIndex = 0;
        while (i < quadCount) {
            int base = i * 4;
            byte third = filtered[base + 2];
            byte fourth = filtered[base + 3];
            byte firstValue = decodeTable[filtered[base]];
            byte secondValue = decodeTable[filtered[base + 1]];
            // A group padded at the third position yields 1 byte, and one padded only at the
            // fourth yields 2.
            if (third == (byte) 61 || fourth == (byte) 61) {
                if (third == (byte) 61) {
                    result[outIndex] = (byte) ((firstValue << 2) | (secondValue >> 4));
                } else if (fourth == (byte) 61) {
                    byte thirdValue = decodeTable[third];
                    result[outIndex] = (byte) ((firstValue << 2) | (secondValue >> 4));
                    result[outIndex + 1] = (byte) ((thirdValue >> 2) & 15 | ((secondValue & 15) << 4));
                }
            } else {
                byte thirdValue = decodeTable[third];
                byte fourthValue = decodeTable[fourth];
                // The four 6-bit values are repacked into three bytes: 6 + 2 bits, 4 + 4 bits,
                // then 2 + 6 bits.
                result[outIndex] = (byte) ((firstValue << 2) | (secondValue >> 4));
                result[outIndex + 1] = (byte) ((thirdValue >> 2) & 15 | ((secondValue & 15) << 4));
                result[outIndex + 2] = (byte) (fourthValue | (thirdValue << 6));
            }
            nextOutIndex += 3;
            i++;
            outIndex = nextOutIndex;
        }
        return result;
    }

    public static byte[] discardNonAlphabet(byte[] data) {
        // Line separators from chunked output fail isAlphabetChar and are dropped, so chunked text
        // decodes like unchunked. The buffer is sized for keeping every byte and then trimmed to
        // count.
        byte[] buffer = new byte[data.length];
        int count = 0;
        for (int index = 0; index < data.length; index++) {
            if (isAlphabetChar(data[index])) {
                buffer[count] = data[index];
                count++;
            }
        }
        byte[] result = new byte[count];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }

    public static byte[] encode(byte[] data) {
        return encodeWithChunking(data, false);
    }

    public static byte[] encodeWithChunking(byte[] data, boolean chunked) {
        int outputLength;
        // Output size is counted in 4-byte units: 4 input bytes are 32 bits, one full triple plus
        // 8 remainder bits, so the output is 2 × 4 = 8 bytes.
        int bitCount = data.length * 8;
        int remainderBits = bitCount % 24;
        int tripleCount = bitCount / 24;
        if (remainderBits != 0) {
            outputLength = (tripleCount + 1) * 4;
        } else {
            outputLength = tripleCount * 4;
        }
        int lineCount = 0;
        if (chunked) {
            if (lineSeparatorBytes.length == 0) {
                lineCount = 0;
            } else {
                // Adds one separator per started 76-byte line, so even 4 output bytes count as one
                // line and get one separator.
                lineCount = (int) Math.ceil((double) (((float) outputLength) / 76.0f));
            }
            outputLength += lineSeparatorBytes.length * lineCount;
        }
        byte[] result = new byte[outputLength];
        int separatorCount = 0;
        int outIndex = 0;
        int nextBreak = 76;
        int tripleIndex = 0;
        while (tripleIndex < tripleCount) {
            int offset = tripleIndex * 3;
            byte first = data[offset];
            byte second = data[offset + 1];
            byte third = data[offset + 2];
            byte secondLow = (byte) (second & 15);
            byte firstLow = (byte) (first & 3);
            // first >> 2 sign-extends a negative byte, and XOR with 192 clears the two high bits
            // that got filled. For 0x80 (-128) this gives 0xFFFFFFE0 ^ 0xC0, whose low byte is 32,
            // which equals unsigned 0x80 >> 2.
            int shiftedFirst = first >> 2;
            if ((first & ~0x7f) != 0) {
                shiftedFirst ^= 192;
            }
            byte firstHigh = (byte) shiftedFirst;
            // The same correction for a 4-bit shift, clearing the four filled bits with 240.
            int shiftedSecond = second >> 4;
            if ((second & ~0x7f) != 0) {
                shiftedSecond ^= 240;
            }
            byte secondHigh = (byte) shiftedSecond;
            // The same correction for a 6-bit shift with 252, leaving a value from 0 to 3.
            int shiftedThird = third >> 6;
            if ((third & ~0x7f) != 0) {
                shiftedThird ^= 252;
            }
            byte thirdHigh = (byte) shiftedThird;
            byte[] table = encodeTable;
            result[outIndex] = table[firstHigh];
            result[outIndex + 1] = table[((byte) (firstLow << 4)) | secondHigh];
            result[outIndex + 2] = table[((byte) (secondLow << 2)) | thirdHigh];
            result[outIndex + 3] = table[third & 0x3f];
            outIndex += 4;
            // When a line reaches 76 output bytes, a separator is written inline and the next
            // break moves past it.
            if (!chunked || outIndex != nextBreak) {
                tripleIndex++;
            } else {
                byte[] separator = lineSeparatorBytes;
                System.arraycopy(separator, 0, result, outIndex, separator.length);
                separatorCount++;
                // After k separators the next break sits at k × separator length + (k + 1) × 76,
                // so after the first one it is 2 + 152 = 154.
                nextBreak = separator.length * separatorCount + (separatorCount + 1) * 76;
                tripleIndex++;
                outIndex += separator.length;
            }
        }
        // The remaining 1 or 2 input bytes are encoded with two or one padding bytes.
        int offset = tripleIndex * 3;
        if (remainderBits == 8) {
            byte first = data[offset];
            byte firstLow = (byte) (first & 3);
            int shiftedFirst = first >> 2;
            if ((first & ~0x7f) != 0) {
                shiftedFirst ^= 192;
            }
            byte firstHigh = (byte) shiftedFirst;
            byte[] table = encodeTable;
            result[outIndex] = table[firstHigh];
            result[outIndex + 1] = table[(byte) (firstLow << 4)];
            int padIndex = outIndex + 2;
            result[padIndex] = 61;
            result[outIndex + 3] = 61;
        } else if (remainderBits == 16) {
            byte first = data[offset];
            byte second = data[offset + 1];
            byte secondLow = (byte) (second & 15);
            byte firstLow = (byte) (first & 3);
            int shiftedFirst = first >> 2;
            if ((first & ~0x7f) != 0) {
                shiftedFirst ^= 192;
            }
            byte firstHigh = (byte) shiftedFirst;
            int shiftedSecond = second >> 4;
            if ((second & ~0x7f) != 0) {
                shiftedSecond ^= 240;
            }
            byte secondHigh = (byte) shiftedSecond;
            byte[] table = encodeTable;
            result[outIndex] = table[firstHigh];
            result[outIndex + 1] = table[((byte) (firstLow << 4)) | secondHigh];
            result[outIndex + 2] = table[(byte) (secondLow << 2)];
            result[outIndex + 3] = 61;
        }
        // A last line shorter than 76 got no inline separator, so one is written at the very end
        // of the buffer. 57 input bytes fill exactly 76, get their separator inline and skip this
        // step.
        if (chunked && separatorCount < lineCount) {
            byte[] separator = lineSeparatorBytes;
            System.arraycopy(separator, 0, result, outputLength - separator.length, separator.length);
        }
        return result;
    }

    public static boolean isAlphabetChar(byte b) {
        // Padding counts as alphabet so that discardNonAlphabet keeps it for the padding checks in
        // decodeFiltered.
        if (b == 61) {
            return true;
        }
        return decodeTable[b] != -1;
    }
}
