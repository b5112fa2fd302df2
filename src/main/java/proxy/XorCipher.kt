/*
 * Turns short strings into Base64 text for preference storage and back. Their UTF-8 bytes are
 * XOR-ed with every byte of a key. Because XOR undoes itself, decodeWithFormat with the same key
 * reverses encode. Both return null when anything throws.
 */
package proxy

import android.util.Base64
import java.nio.charset.Charset
import kotlin.experimental.xor

object XorCipher {
    const val DEFAULT_KEY = "LYLPTPAY"
    const val ALT_KEY = "SNSSLMM_BSLZNW"

    /**
     * Charsets.UTF_8.toString() gives "UTF-8", which the case-insensitive check in
     * decodeWithFormat matches.
     */
    fun decode(src: String): String? {
        return decodeWithFormat(src, DEFAULT_KEY, Charsets.UTF_8.toString())
    }

    fun decodeWithFormat(src: String, key: String, format: String): String? {
        try {
            val keyBytes = key.toByteArray(Charset.forName("utf-8"))
            // Invalid Base64 throws IllegalArgumentException, which the catch turns into null.
            val srcBytes = Base64.decode(src, Base64.DEFAULT)
            // every data byte is XOR-ed with each key byte in turn
            for (keyByte in keyBytes) {
                for (i in srcBytes.indices) {
                    srcBytes[i] = (srcBytes[i] xor keyByte).toByte()
                }
            }
            // A format other than utf-8 or base64 falls through and returns null.
            if (format.equals("utf-8", ignoreCase = true)) {
                return String(srcBytes, Charsets.UTF_8)
            }
            if (format.equals("base64", ignoreCase = true)) {
                return Base64.encodeToString(srcBytes, Base64.DEFAULT)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            return null
        }
        return null
    }

    /**
     * Base64.DEFAULT output may contain line breaks, and Base64.decode in decodeWithFormat accepts
     * them.
     */
    fun encode(src: String, key: String = DEFAULT_KEY): String? {
        try {
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val srcBytes = src.toByteArray(Charsets.UTF_8)
            for (keyByte in keyBytes) {
                for (i in srcBytes.indices) {
                    srcBytes[i] = (srcBytes[i] xor keyByte).toByte()
                }
            }
            return Base64.encodeToString(srcBytes, Base64.DEFAULT)
        } catch (exception: Exception) {
            exception.printStackTrace()
            return null
        }
    }
}
