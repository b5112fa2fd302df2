package app.download5

import androidx.lifecycle.t_2

/**
 * Description:下载提示状态类，持有提示数量
 */
object DownloadTipsState {

    @JvmStatic
    val tipCount = t_2<Int>()

    /**
     * All writes to tipCount go through tipCount.m.
     */
    @JvmStatic
    fun setTipCount(count: Int) {
        tipCount.m(count)
    }


}
