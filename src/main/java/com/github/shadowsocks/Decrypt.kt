/*
 * Reversible string encoding: encrypt XORs the UTF-8 bytes of the input with each key byte in turn
 * and Base64-encodes the result. decrypt Base64-decodes and applies the same passes, which undoes
 * encrypt when the key matches. Any exception is caught and turned into a null result.
 */
package com.github.shadowsocks

import android.util.Base64
import java.nio.charset.Charset
import kotlin.experimental.xor

object Decrypt {
    var LYL_KEY: String = "YOUR_XOR_KEY"
        private set

    var LYL_KEY2: String = ""
        private set

    fun decrypt(src: String): String? {
        return decrypt(src, LYL_KEY, Charsets.UTF_8.toString())
    }

    /**
     * Uses LYL_KEY2 instead of LYL_KEY, with the caller choosing the output format.
     */
    fun decrypt2(src: String, format: String): String? {
        return decrypt(src, LYL_KEY2, format)
    }

    /**
     *
     * @param format 解密出来的类型 支持("base64" "utf-8")
     */
    fun decrypt(src: String, key: String, format: String): String? {
        return try {
            //使用UTF-8字符集将前设置的秘钥转换为字节数组
            val secretBytes = key.toByteArray(charset("utf-8"))
            val decodeBytes = Base64.decode(src, Base64.DEFAULT)

            for (b in secretBytes) {
                val length: Int = decodeBytes.size
                for (i in 0 until length) {
                    decodeBytes[i] = (decodeBytes[i] xor b)
                }
            }

            if (format.equals("utf-8", true)) {
                // Android's default charset is UTF-8, matching the bytes produced by encrypt.
                String(decodeBytes)
            } else if (format.equals("base64", true)) {
                Base64.encodeToString(decodeBytes, Base64.DEFAULT)
            }
            else null

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 加密
     *
     * @param src 要加密的字符串
     * @param key 秘钥
     * @return 加密后的字符串
     */
    @JvmOverloads
    fun encrypt(src: String, key: String = LYL_KEY): String? {
        return try {
            //使用UTF-8字符集将前设置的秘钥转换为字节数组
            val secretBytes = key.toByteArray()
            val srcBytes = src.toByteArray()
            for (b in secretBytes) {
                val length: Int = srcBytes.size
                for (i in 0 until length) {
                    srcBytes[i] = (srcBytes[i] xor b)
                }
            }

            Base64.encodeToString(srcBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
