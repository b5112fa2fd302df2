/*
 * Gathers full-link ping state; reading fullLinkPingResult before it is assigned throws.
 */
package zalreto

class FullLinkPingState {

    var routeHopsA: List<List<PingCounter>>? = null
    var routeHopsB: List<List<PingCounter>>? = null


    var pingNode: BaiduPingLocation? = null

    lateinit var fullLinkPingResult: Pair<List<ZalreToResult>, Throwable?>
}
