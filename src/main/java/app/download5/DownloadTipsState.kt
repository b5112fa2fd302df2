/*
 * Holds the download tip count as app-wide LiveData; postValue lets any thread update it.
 */
package app.download5

import androidx.lifecycle.MutableLiveData

/**
 * Description:下载提示状态类，持有提示数量
 */
object DownloadTipsState {

    @JvmStatic
    val tipCount = MutableLiveData<Int>()

    @JvmStatic
    fun setTipCount(count: Int) {
        tipCount.postValue(count)
    }


}
