/*
 * Declares update checks: a test of given market info and a fetch that hands possibly null info to
 * an optional callback.
 */
package update

import android.content.Context
import com.mibelor.marketupdate.base.MarketUpdateInfo

interface UpdateChecker {
    /**
     * 检测是否有版本更新
     */
    fun hasUpdate(context: Context?, info: MarketUpdateInfo?): Boolean

    /**
     * 检测更新
     */
    fun fetchUpdateInfo(context: Context?, callback: ((MarketUpdateInfo?) -> Unit)?)
}
