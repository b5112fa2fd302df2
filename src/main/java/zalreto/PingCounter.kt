/*
 * Tallies successes and failures for one ping type, plus error text.
 */
package zalreto

class PingCounter(val type: Int) {
    var successCount: Int = 0
    var failCount: Int = 0

    var errorInfo: String = ""

    companion object {

    }


}
