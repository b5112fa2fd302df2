/*
 * Request body that encrypts the given JSON once, at construction, through PayloadEncryptor and
 * keeps the UTF-8 bytes. Because those bytes never change, contentLength always matches what
 * writeTo sends, and the body can be written again on retry without encrypting anew.
 */
package com.galtenor.kxqp.network

import crypto.PayloadEncryptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.nio.charset.Charset

class EncryptBody(val json: String) : RequestBody() {

    private var charset: Charset = Charsets.UTF_8

    private val bytes = PayloadEncryptor.encrypt(json).toByteArray(charset)

    override fun contentLength(): Long {
        return bytes.size.toLong()
    }

    override fun contentType(): MediaType? {
        return "application/json;charset=UTF-8".toMediaType()
    }


    override fun writeTo(sink: BufferedSink) {
        sink.write(bytes, 0, bytes.size)
     }
}
