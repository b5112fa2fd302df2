/*
 * Identifies a ping target by its url and proxy flag; resolvedIp is extra mutable data.
 */
package zalreto

class ZalreToConfig(val url: String, val useProxy: Boolean) {

    var resolvedIp: String? = ""
        set(value) {
            field = value
        }

    /**
     * Equality and hashCode use only url and useProxy, so changing resolvedIp never moves a
     * HashMap entry; the hash is url.hashCode() * 31 + 1 when useProxy is set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZalreToConfig) return false
        if (url != other.url) return false
        if (useProxy != other.useProxy) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + if (useProxy) 1 else 0
        return result
    }

    override fun toString(): String {
        return "ZalreToConfig(url=$url, useProxy=$useProxy)"
    }


}
