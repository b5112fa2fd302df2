/*
 * Called with the helper, the full-link ping state and the ss retry count, and builds and sends
 * the start-game report. It takes the view model and context from the launch activity and fills
 * the report parameters. The helper then adds its ping results before the event is sent.
 */
package com.galtenor.kxqp.ui.activity

import android.content.Context

import account.viewmodel.GameLaunchViewModel

import app.boot.ZalreToHelper
import app.manager.DualChanManager
import app.stats3.BiReporter

import zalreto.FullLinkPingState
import zalreto.ZalreToResult

class GameLaunchStateListener(private val launchActivity: GameLaunchActivity) :
    (ZalreToHelper, FullLinkPingState, Int) -> Unit {
    override fun invoke(helper: ZalreToHelper, fullLinkPingState: FullLinkPingState, ssRetryCount: Int) {
        val ssPingResults: List<ZalreToResult> = fullLinkPingState.fullLinkPingResult.first
        val viewModel: GameLaunchViewModel = launchActivity.mViewModel
        val context: Context = launchActivity.mContext
        // The argument 4 is passed through to buildReportParams unchanged.
        val reportParams = viewModel.buildReportParams(context, 4)

        //增加是否ssalive 的统计
        if (ssPingResults.isNotEmpty()) {
            // Only the first ss ping result decides the sslocal liveness field; if the list is
            // empty, the field is left out.
            val ssPingResult = ssPingResults[0]
            //进程丢失或连接失败时视为sslocal未存活
            val ssLocalAlive = !(ssPingResult.code == ZalreToResult.processNotFoundError.first ||
                    ssPingResult.code == ZalreToResult.connectFailedError.first)
            reportParams["is_sslocal_alive"] = if (ssLocalAlive) "成功" else "失败"
        }
        reportParams["current_page"] = "加速引导页"
        reportParams["sslocal_connect_time"] = ssRetryCount.toString()
        // Reports "smart" when dual channel is open for this context, otherwise "common".
        reportParams["acc_mode"] = if (DualChanManager.fromContext(context).isDualChanOpen()) "smart" else "common"
        // Must come before reportStartGame so the ping fields are included in the sent parameters.
        helper.reportPingResults(reportParams, fullLinkPingState)
        BiReporter.reportStartGame(reportParams)
    }
}
