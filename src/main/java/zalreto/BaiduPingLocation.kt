/*
 * Mutable holder for two float coordinate pairs, both starting at (0f, 0f), printed together by
 * toString.
 */
package zalreto

class BaiduPingLocation {
    var baiduPosition = Pair(0f, 0f)
        set(value) {
            field = value
        }


    var nodePosition = Pair(0f, 0f)
        set(value) {
            field = value
        }

    override fun toString(): String {
        return "baidu:$baiduPosition,node:$nodePosition"
    }
}
