/*
 * Gives FlowPeriod one app's cumulative download total from SsLocalFlowListenHelper, and reports 0
 * when the package name is empty.
 */
package app.flow

import android.text.TextUtils
import com.galtenor.kxqp.proxy.netwatch.SsLocalFlowListenHelper

/**
 * 应用的下行流量计数器
 */
class DownloadFlowCounter(pkg: String) : FlowPeriod(pkg) {
    override fun queryFlow(): Long {
        return if (TextUtils.isEmpty(packageName)) 0 else SsLocalFlowListenHelper.getInstance().getFlowResult(packageName).getDownFlow().total
    }

    override fun getCategory(): String {
        return "Download"
    }
}
