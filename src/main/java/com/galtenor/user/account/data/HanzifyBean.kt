/*
 * Describes a downloadable package by version, checksum, size and url; available() is true only
 * when url is non-empty.
 */
package com.galtenor.user.account.data

import android.text.TextUtils

data class HanzifyBean(
    val versionCode: Long,
    val packageName: String,
    val isZip: Boolean,
    val md5: String,
    val name: String,
    val size: Long,
    val type: String,
    val url: String,
    val versionName: String,
) {
    fun available() = !TextUtils.isEmpty(url)
}
