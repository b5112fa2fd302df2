/*
 * Gives FlowPeriod one package's cumulative game-traffic total from SsLocalFlowListenHelper; an
 * empty package name yields 0 without any lookup.
 */
package app.flow

import android.text.TextUtils
import com.galtenor.kxqp.proxy.netwatch.SsLocalFlowListenHelper

/**
 *  游戏流量计数器
 */
class GameFlowCounter(pkg: String) : FlowPeriod(pkg) {
    override fun queryFlow(): Long {
        return if (TextUtils.isEmpty(packageName)) 0 else SsLocalFlowListenHelper.getInstance().getFlowResult(packageName).getGameFlow().total
    }

    override fun getCategory(): String {
        return "Game"
    }
}
