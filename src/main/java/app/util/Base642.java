/*
 * Encodes and decodes standard Base64, with the '+' and '/' alphabet and '=' padding, using two
 * lookup tables built once in the static initializer. Decoding first drops every byte outside the
 * alphabet apart from '=', strips trailing padding, repads the last group to four characters, and
 * turns each four-character group into up to three bytes. Encoding turns each three-byte group
 * into four characters and pads a one- or two-byte tail with '='. When chunking is requested it
 * also inserts CRLF after every 76 output characters and ends a partial last line with CRLF.
 * encodeToString applies encode to the UTF-8 bytes of a string.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Base642 {
    public final static byte[] CRLF = "\r\n".getBytes();
    public static byte[] DECODE_TABLE;
    public static byte[] ENCODE_TABLE;

    static {
        // The table has 255 slots, so any non-negative byte can index it; isValidBase64Char
        // filters out negative bytes before lookup.
        DECODE_TABLE = new byte[255];
        ENCODE_TABLE = new byte[64];


        for (int i = 0; i < 255; ++i) {
            // -1 marks a byte that is not in the alphabet; filterBase64Chars relies on this
            // marker.
            Base642.DECODE_TABLE[i] = -1;
        }
        int index;
        // 'A' to 'Z' map to 0 to 25.
        for (index = 90; index >= 65; --index) {
            Base642.DECODE_TABLE[index] = (byte) (index - 65);
        }

        // 'a' to 'z' map to 26 to 51.
        for (index = 122; index >= 97; --index) {
            Base642.DECODE_TABLE[index] = (byte) (26 + (index - 97));
        }
        // '0' to '9' map to 52 to 61.
        for (index = 57; index >= 48; --index) {
            Base642.DECODE_TABLE[index] = (byte) (52 + (index - 48));
        }
        // '+' maps to 62 and '/' maps to 63, finishing the 64 values.
        Base642.DECODE_TABLE[43] = 62;
        Base642.DECODE_TABLE[47] = 63;

        // ENCODE_TABLE is the exact inverse: index 0 to 63 gives the ASCII code of its character.
        for (int i = 0; i <= 25; ++i) {
            Base642.ENCODE_TABLE[i] = (byte) (65 + i);
        }
        int offset = 0;
        for (index = 26; index <= 51; ++index) {
            Base642.ENCODE_TABLE[index] = (byte) (97 + (offset++));
        }
        offset = 0;
        for (index = 52; index <= 61; ++index) {
            Base642.ENCODE_TABLE[index] = (byte) (48 + (offset++));
        }
        Base642.ENCODE_TABLE[62] = 43;
        Base642.ENCODE_TABLE[63] = 47;
    }

    public static byte[] decode(byte[] data) {
        return Base642.decodeCleaned(data);
    }

    public static byte[] decodeCleaned(byte[] data) {
        byte[] cleaned = Base642.filterBase64Chars(data);
        // Input with no alphabet characters at all, for example only whitespace, decodes to an
        // empty array.
        if (cleaned.length == 0) {
            return new byte[0];
        }
        // A partial last group is padded with '=' and decoded like a padded one.
        int dataLength;
        // Strip trailing '=' padding
        for (dataLength = cleaned.length; cleaned[dataLength - 1] == 61; ) {
            // Input made only of '=' decodes to an empty array.
            if (--dataLength == 0) {
                return new byte[0];
            }
        }
        // A single leftover character holds too few bits for a byte.
        if (dataLength % 4 == 1) {
            dataLength--;
        }
        // Groups are counted with rounding up: for example, "TWE" gives dataLength 3 and quadCount
        // 1, and is padded to "TWE=".
        int quadCount = (dataLength + 3) / 4;
        // Copying stops at dataLength, so any character dropped by the rule above becomes '=' in
        // the padded copy.
        if (cleaned.length < quadCount * 4) {
            byte[] padded = new byte[quadCount * 4];
            Arrays.fill(padded, (byte) 61);
            System.arraycopy(cleaned, 0, padded, 0, dataLength);
            cleaned = padded;
        }
        // Each full group of four characters yields three bytes, so the output size is the
        // character count minus the group count: "TWFu" gives 4-1=3 bytes, "TWE" gives 2 and "TQ"
        // gives 1.
        byte[] decoded = new byte[dataLength - quadCount];
        int outPos = 0;
        for (int quad = 0; quad < quadCount; quad++) {
            int inPos = quad * 4;
            byte third = cleaned[inPos + 2];
            byte fourth = cleaned[inPos + 3];
            byte firstValue = Base642.DECODE_TABLE[cleaned[inPos]];
            byte secondValue = Base642.DECODE_TABLE[cleaned[inPos + 1]];
            // Table values are 0 to 63 and never negative, so the right shifts below bring in no
            // sign bits. Six bits from each character are packed into three bytes.
            if (third != 61 && fourth != 61) {
                byte thirdValue = Base642.DECODE_TABLE[third];
                byte fourthValue = Base642.DECODE_TABLE[fourth];
                decoded[outPos] = ((byte) (firstValue << 2 | secondValue >> 4));
                decoded[outPos + 1] = ((byte) ((secondValue & 15) << 4 | thirdValue >> 2 & 15));
                decoded[outPos + 2] = ((byte) (thirdValue << 6 | fourthValue));
            } else if (third == 61) {
                decoded[outPos] = ((byte) (secondValue >> 4 | firstValue << 2));
            } else if (fourth == 61) {
                byte thirdValue = Base642.DECODE_TABLE[third];
                decoded[outPos] = ((byte) (firstValue << 2 | secondValue >> 4));
                decoded[outPos + 1] = ((byte) ((secondValue & 15) << 4 | thirdValue >> 2 & 15));
            }
            // outPos advances by a full 3 even after a short last group; there is no later group
            // to write, so this stays within the array.
            outPos += 3;
        }

        return decoded;
    }

    /**
     * Keeps alphabet characters and '=' in their order and drops everything else, so "TW\r\nFu"
     * becomes "TWFu" and chunked output decodes cleanly.
     */
    public static byte[] filterBase64Chars(byte[] data) {
        byte[] buffer = new byte[data.length];
        int readPos = 0;
        int count = 0;
        while (readPos < data.length) {
            if (!Base642.isValidBase64Char(data[readPos])) {
                ++readPos;
                continue;
            }
            buffer[count] = data[readPos];
            ++readPos;
            ++count;
        }

        byte[] result = new byte[count];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }


    public static byte[] encode(byte[] data) {
        return encodeWithChunking(data, false);
    }

    public static byte[] encodeWithChunking(byte[] data, boolean chunked) {
        // The output is 4 characters per started 3-byte group: 5 bytes are 40 bits, giving 1 full
        // triplet and 16 remainder bits, so 8 characters.
        int bitLength = data.length * 8;
        int remainderBits = bitLength % 24;
        int tripletCount = bitLength / 24;
        int encodedLength;
        if (remainderBits != 0) {
            encodedLength = (tripletCount + 1) * 4;
        } else {
            encodedLength = tripletCount * 4;
        }
        int lineCount;
        if (chunked) {
            if (Base642.CRLF.length == 0) {
                lineCount = 0;
            } else {
                // One CRLF per started 76-character line: 80 characters need 2 lines and grow to
                // 84 bytes.
                lineCount = (int) Math.ceil(encodedLength / 76.0F);
            }
            encodedLength += Base642.CRLF.length * lineCount;
        } else {
            lineCount = 0;
        }

        byte[] encoded = new byte[encodedLength];
        int triplet = 0;
        int outPos = 0;
        int linesWritten = 0;
        // nextLineEnd is a position in the output buffer, so it counts the CRLF bytes already
        // written as well.
        int nextLineEnd = 76;
        for (; triplet < tripletCount; triplet++) {
            int inPos = triplet * 3;
            byte first = data[inPos];
            byte second = data[inPos + 1];
            byte third = data[inPos + 2];
            // secondLow holds the low 4 bits of the second byte and firstLow the low 2 bits of the
            // first; these become the upper parts of the next 6-bit indexes.
            byte secondLow = (byte) (second & 0xf);
            byte firstLow = (byte) (first & 3);
            // Shifts of negative bytes get their sign bits cleared
            int firstShifted = first >> 2;
            // For (byte)0x80, first >> 2 is -32 (0xFFFFFFE0). XOR with 0xC0 gives 0xFFFFFF20, and
            // the byte cast leaves 32, which is the unsigned 0x80 >>> 2.
            if ((first & ~0x7f) != 0) {
                firstShifted ^= 0xc0;
            }
            byte firstHigh = (byte) firstShifted;
            int secondShifted = second >> 4;
            if ((second & ~0x7f) != 0) {
                secondShifted ^= 0xf0;
            }
            byte secondHigh = (byte) secondShifted;
            int thirdShifted = third >> 6;
            if ((third & ~0x7f) != 0) {
                thirdShifted ^= 0xfc;
            }
            byte thirdHigh = (byte) thirdShifted;
            encoded[outPos] = Base642.ENCODE_TABLE[firstHigh];
            encoded[outPos + 1] = Base642.ENCODE_TABLE[firstLow << 4 | secondHigh];
            encoded[outPos + 2] = Base642.ENCODE_TABLE[secondLow << 2 | thirdHigh];
            // The low 6 bits of the third byte form the fourth index directly; masking makes the
            // sign irrelevant here.
            encoded[outPos + 3] = Base642.ENCODE_TABLE[third & 0x3f];
            outPos += 4;
            // 76 is a multiple of 4, so outPos lands exactly on each line end at a triplet
            // boundary.
            if (chunked && outPos == nextLineEnd) {
                System.arraycopy(Base642.CRLF, 0, encoded, outPos, Base642.CRLF.length);
                linesWritten++;
                // After k lines the next end is k CRLFs plus (k+1) lines of 76: after the first
                // line that is 2 + 152 = 154.
                nextLineEnd = Base642.CRLF.length * linesWritten + (linesWritten + 1) * 76;
                outPos += Base642.CRLF.length;
            }
        }

        int tailPos = triplet * 3;
        // One leftover byte gives two characters and "==".
        if (remainderBits == 8) {
            byte first = data[tailPos];
            byte firstLow = (byte) (first & 3);
            int firstShifted = first >> 2;
            byte firstHigh = (byte) ((first & ~0x7f) != 0 ? firstShifted ^ 0xc0 : firstShifted);
            encoded[outPos] = Base642.ENCODE_TABLE[firstHigh];
            encoded[outPos + 1] = Base642.ENCODE_TABLE[firstLow << 4];
            encoded[outPos + 2] = 61;
            encoded[outPos + 3] = 61;
        } else if (remainderBits == 16) {
            byte first = data[tailPos];
            byte second = data[tailPos + 1];
            byte secondLow = (byte) (second & 0xf);
            byte firstLow = (byte) (first & 3);
            int firstShifted = first >> 2;
            byte firstHigh = (byte) ((first & ~0x7f) != 0 ? firstShifted ^ 0xc0 : firstShifted);
            int secondShifted = second >> 4;
            byte secondHigh = (byte) ((second & ~0x7f) != 0 ? secondShifted ^ 0xf0 : secondShifted);
            encoded[outPos] = Base642.ENCODE_TABLE[firstHigh];
            encoded[outPos + 1] = Base642.ENCODE_TABLE[secondHigh | firstLow << 4];
            encoded[outPos + 2] = Base642.ENCODE_TABLE[secondLow << 2];
            encoded[outPos + 3] = 61;
        }

        // A last line shorter than 76 has had no CRLF yet, so one is written into the final bytes
        // of the buffer. Empty input has lineCount 0 and gets none.
        if (chunked && linesWritten < lineCount) {
            System.arraycopy(Base642.CRLF, 0, encoded, encoded.length - Base642.CRLF.length, Base642.CRLF.length);
        }

        return encoded;
    }

    public static String encodeToString(String s) throws UnsupportedEncodingException {
        // The encoded bytes are all ASCII, so building the String with the platform charset gives
        // the same characters.
        return new String(encode(s.getBytes("UTF-8")));
    }

    public static boolean isValidBase64Char(byte b) {
        boolean result = false;
        // '=' is accepted before the table lookup because its table entry is -1.
        if (b == 61) {
            return true;
        }
        if (b < 0 || b >= Base642.DECODE_TABLE.length) {
            return result;
        }
        if (Base642.DECODE_TABLE[b] != (byte) -1) {
            result = true;
        }

        return result;
    }
}
