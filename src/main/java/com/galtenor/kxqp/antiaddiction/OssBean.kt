package com.galtenor.kxqp.antiaddiction

/**
 * 描述：oss token
 */
data class OssBean(
    val accessKeyId: String,
    val dir: String,
    val expire: Int,
    val host: String,
    val policy: String,
    val signature: String,
    val status: Int
)
