/*
 * Retrofit response converter that reads the whole body as text, Base64-decodes it, XORs the bytes
 * with a fixed key, and hands the UTF-8 result to a Gson TypeAdapter. Failures in decoding or
 * charset handling reach Retrofit unchanged.
 */
package com.galtenor.user.account.converter;

import android.util.Base64;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.MalformedJsonException;

import retrofit2.Converter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

public class DecryptConverter<T> implements Converter<ResponseBody, T> {
    public static final String KEY = "RESPONSE_KEY_PLACEHOLDER";

    private static final String TAG = "DecryptConverter ac";
    private TypeAdapter<T> adapter;

    public DecryptConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // value.string() consumes the body, so it is read only once, here.
        String decryptValue = decrypt(value.string(), KEY, "utf-8");
        return adapter.fromJson(decryptValue);
    }

    /**
     * XORs the base64-decoded input with every byte of the key
     * @param base64 原字符串
     * @param key    XOR key
     * @param format base64 or utf-8
     */
    private static String decrypt(String base64, String key, String format){
        try {
            byte [] bkey = key.getBytes("utf-8");
            byte [] bbase64 = Base64.decode(base64, Base64.DEFAULT);
            // Each key byte is XORed over all data bytes in turn, which equals XORing every byte
            // with the XOR of all key bytes; key bytes 0x01 and 0x02 act as a single 0x03.
            for(int i=0; i < bkey.length;i++) {
                byte tmpbyte = bkey[i];
                for(int j=0;j < bbase64.length; j++) {
                    bbase64[j] = (byte)(bbase64[j] ^ tmpbyte);
                }
            }
            // Only "utf-8" and "base64" are accepted, case-insensitively; any other format throws,
            // and the catch passes that exception on unchanged.
            if(format.equalsIgnoreCase("utf-8")) {
                return new String(bbase64, format);
            } else if(format.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(bbase64, Base64.DEFAULT);
            } else {
                throw new RuntimeException("unsupport format");
            }

        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    /**
     * Rethrows any throwable unchecked, without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The RuntimeException return type exists so callers can write throw rethrow(e) and the
        // compiler sees that branch end.
        throw (E) thrown;
    }
}
