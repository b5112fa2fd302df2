/*
 * Works the same way as the download variant, but reads the package's game traffic total and logs
 * under the label "Game".
 */
package com.galtenor.kxqp.proxy.netwatch.traffic

import com.android.feedback.impl.util.EmptyChecker
import com.galtenor.kxqp.proxy.netwatch.SsLocalFlowListener

class GameTrafficPeriod(pkgName: String) : TrafficPeriod(pkgName) {
    override fun readCounter(): Long {
        return if(EmptyChecker.isEmpty(pkgName)) 0
        else SsLocalFlowListener.instance.packageFlow(pkgName).gameFlow().total()
    }
    override fun getLabel() = "Game"
}
