/*
 * Works out whether Wi‑Fi/Ethernet and mobile data are on, gets the carrier name and, over Wi‑Fi,
 * an ISP name from a server call, and hands them to BiLoader as public preset parameters.
 * setNetPublicParam compares the current state with the last one kept in the volatile fields and
 * only starts work when it changed or the ISP name is still unknown. The work runs in an IO
 * coroutine, and a sequence number from publishSeq lets only the newest call publish on the main
 * thread.
 */
package app.boot

import android.content.Context
import app.log.Logger
import app.stats3.BiLoader
import app.util.DeviceUtils
import app.util.LocalIpCache
import com.galtenor.kxqp.network.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

/**
 * @Description 全局公参信息设置网络信息
 */
object NetInfoHelper {
    private const val TAG = "NetInfoHelper"
    @Volatile
    private var hasWifi: Boolean? = null

    @Volatile
    private var hasMobile: Boolean? = null

    @Volatile
    private var ip: String = ""

    @Volatile
    private var wifiType: String = "unknown"

    /**
     * Each call that launches work takes the next value, so a slower, older coroutine can tell at
     * publish time that a newer one has started.
     */
    private val publishSeq = AtomicInteger(0)

    fun setNetPublicParam(context: Context) {
        val curHasMobile = DeviceUtils.hasSimCard(context) && DeviceUtils.isMobileDataEnabled(context)
        val curHawWifi = DeviceUtils.isWifiOrEthernetConnected(context)

        // needRefresh stays true only while Wi‑Fi is up and wifiType is empty or "unknown"; once a
        // real ISP name is stored, an unchanged state skips all work.
        var needRefresh = curHawWifi
        if (!wifiType.isNullOrEmpty() && wifiType != "unknown") {
            needRefresh = false
        }
        Logger.d(TAG, "hasMobile=$curHasMobile, hasWifi=$curHawWifi, refresh=$needRefresh")

        //需要变更
        if (curHasMobile != hasMobile || curHawWifi != hasWifi || needRefresh) {
            val seq = publishSeq.incrementAndGet()
            CoroutineScope(Dispatchers.IO).launch {
                val publicParams = HashMap<String, Any>()
                val ispList = ArrayList<String>()

                // The last-seen state is written inside the coroutine, not before launch, so a
                // call arriving before this runs still sees the old values and launches again.
                hasWifi = curHawWifi
                hasMobile = curHasMobile

                val simType = if (curHawWifi && curHasMobile) {
                    "wifi和流量均开启"
                } else if (curHawWifi) {
                    "只开启wifi"
                } else if (curHasMobile) {
                    "只开启流量"
                } else {
                    "wifi和流量均未开启"
                }
                if (curHasMobile) {
                    ispList.add("流量," + DeviceUtils.getCarrierName(context))
                }
                if (curHawWifi) {
                    val ipv4 = LocalIpCache.getCachedLocalIpv4(context)
                    //ip有变化
                    if (ipv4 != ip || needRefresh) {
                        ip = ipv4
                        //请求一下, 后续都是从本地读
                        val deferred = async {
                            try {
                                val stringBaseRsp = Api.getAppService().getIsp().execute()
                                if (stringBaseRsp.isSuccessful()) {
                                    val data = stringBaseRsp.body()?.data()
                                    if (data != null) {
                                        wifiType = data.isp
                                        Logger.d(TAG, "data wifiType=$wifiType")
                                    }
                                }
                            } catch (e: Exception) {
                                // Resetting to "unknown" makes needRefresh true on the next call,
                                // so the lookup is retried.
                                wifiType = "unknown"
                            }
                            return@async wifiType
                        }
                        // Suspends until the request ends, so ispList below gets the updated name.
                        deferred.await()
                        Logger.d(TAG, "await wifiType=$wifiType")
                    }
                    ispList.add("wifi,$wifiType")
                }
                withContext(Dispatchers.Main) {
                    // A newer call has started, so this older result is dropped rather than
                    // overwriting it.
                    if (seq != publishSeq.get()) return@withContext
                    publicParams["99_wifi_or_flow"] = simType
                    publicParams["99_isp"] = ispList
                    BiLoader.setPublicPresetParams(publicParams)

                    Logger.d(TAG, "netType=$simType, list=$ispList, ip=$ip")
                }
            }
        }
    }
}
