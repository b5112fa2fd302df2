/*
 * Describes a downloadable package: its length, md5, url and version, plus an optional MultiApk
 * that holds a BASE Apk and a list of further Apk entries. In each of the three classes, equals
 * and hashCode use only the constructor value, pkg or name. Two responses for the same pkg are
 * therefore equal even when their url, md5 or ver differ, and a HashSet keeps just one of them.
 */
package com.galtenor.kxqp.download.bean

data class DownloadResponse(val pkg: String) {
    /**
     * The body properties are left out of the data-class copy(), so a copy gets these defaults
     * back.
     */
    var IsMulitApk: Int = 0
    var ishas: Int = 0
    var length: Long = 0
    var md5: String = ""
    var url: String = ""
    var ver: Int = 0
    var vn: String = ""
    var mulit_apk: MultiApk? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadResponse) return false
        if (pkg != other.pkg) return false
        return true
    }

    override fun hashCode(): Int {
        return pkg.hashCode()
    }

    override fun toString(): String {
        return "DownloadResponse(pkg='$pkg', IsMulitApk=$IsMulitApk, length=$length, md5='$md5', url='$url', ver=$ver, vn='$vn', mulit_apk=$mulit_apk)"
    }

    data class MultiApk(val name: String) {
        var BASE: Apk? = null
        var multi: List<Apk>? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MultiApk) return false
            if (name != other.name) return false
            return true
        }

        override fun hashCode(): Int {
            return name.hashCode()
        }

        override fun toString(): String {
            // Only the name is printed, so nested BASE and multi entries do not appear in
            // DownloadResponse's toString.
            return "MultiApk(name=$name)"
        }
    }

    data class Apk(val name: String) {
        var length: Long = 0
        var md5: String = ""
        var url: String = ""
        var type: String = ""

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Apk) return false
            if (name != other.name) return false
            return true
        }

        override fun hashCode(): Int {
            return name.hashCode()
        }

        override fun toString(): String {
            return "Apk(name='$name', length=$length, md5='$md5', url='$url', type='$type')"
        }
    }
}
