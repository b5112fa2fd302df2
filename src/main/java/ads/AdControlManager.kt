/*
 * Keeps an in-memory map from an ad type string to an AdTagBean that holds a tag and a strategy.
 * setAdTagBean fills the map and getStrategyType reads the strategy back. Because the map lives in
 * a singleton object, its contents last only as long as the process. The other helpers turn
 * numeric ad type and position codes into display labels.
 */
package ads

import com.galtenor.kxqp.avds.socket.AdTagBean
import log.Logger

object AdControlManager {
    @JvmField
    val instance = this
    private val TAG = "AdControlManager"
    private var enabled = true //广告功能是否开启
    var lastStrategy = "" //上一次的广告策略
        private set

    private val adTagBeans = mutableMapOf<String, AdTagBean>()//adType与tag的对应关系
    /**
     * 获取广告策略
     * */
    fun getStrategyType(adType: String):String? {
        // A type that was never set gives null here, so callers get null rather than an empty
        // strategy.
        val adTagBean = adTagBeans[adType]
        Logger.d(
            TAG,
            "getAdTagBean: $adType, ${adTagBean?.tag}, ${adTagBean?.ty}"
        )
        return adTagBean?.ty
    }


    fun getAdTypeName(adType: Int): String {
        return when (adType) {
            1 -> "Banner广告"
            2 -> "插屏广告"
            4 -> "开屏广告"
            9 -> "激励视频广告"
            else -> "other"
        }
    }


    fun getPositionName( position : Int): String {
        return when(position) {
            1 -> "主界面"
            2 -> "应用"
            3 -> "快捷方式"
            4 -> "HOME"
            5 -> "切换应用"
            else -> "other"
        }
    }


    fun parseInt(value: Any?): Int {
        // Null gives -1, and so does any value whose string form is not an integer, such as "1.5"
        // or "abc".
        value?: return -1
        try {
            return value.toString().toInt()
        } catch (e:Exception) {
            e.printStackTrace()
        }
        return -1
    }

    fun setAdTagBean(adType: String, adTag: String, strategyType: String) {
        // An existing bean is changed in place, so any code that already holds that bean sees the
        // new tag and strategy.
        if (adTagBeans.contains(adType)) {
            adTagBeans[adType]!!.apply {
                this.tag = adTag
                this.ty = strategyType
            }
        } else {
            val bean = AdTagBean()
            bean.tag = adTag
            bean.ty = strategyType
            adTagBeans[adType] = bean
        }
        Logger.d(TAG,"setAdTagBean: $adType, $adTag, $strategyType")
    }
}
