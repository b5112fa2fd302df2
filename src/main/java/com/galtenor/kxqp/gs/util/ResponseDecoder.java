package com.galtenor.kxqp.gs.util;

/**
 * Decodes an encrypted reply with the second reply key (Decrypt.decrypt2).
 */
public class ResponseDecoder {

    public static String decode(String text, String decodeType) {
        return Decrypt.decrypt2(text, decodeType);
    }
}
