/*
 * Supplies one package's download traffic counter to the period accounting in TrafficPeriod, and
 * logs under the label "Download".
 */
package com.galtenor.kxqp.proxy.netwatch.traffic

import com.android.feedback.impl.util.EmptyChecker
import com.galtenor.kxqp.proxy.netwatch.SsLocalFlowListener

class DownloadTrafficPeriod(pkgName: String) : TrafficPeriod(pkgName) {
    override fun readCounter(): Long {
        // An empty package name, as judged by EmptyChecker, reads as 0.
        return if(EmptyChecker.isEmpty(pkgName)) 0
        else SsLocalFlowListener.instance.packageFlow(pkgName).downloadFlow().total()
    }

    override fun getLabel() = "Download"
}
