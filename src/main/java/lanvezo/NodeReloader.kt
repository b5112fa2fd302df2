/*
 * Switches a game to the best proxy node and restarts acceleration with that node.
 */
package lanvezo

import android.content.Context
import app.download5.GameInfoCache
import com.galtenor.kxqp.ui.data.model.ReginBean
import com.galtenor.kxqp.user.ProxyUser
import proxy.AccelerationManager

object NodeReloader {

    /**
     * @param gamePkgName 开启加速的游戏包名
     * */
    fun reloadNode(context: Context, gamePkgName: String): ReginBean? {
        // Returns null and leaves the service alone when canSpeed is anything but 1 or the chosen
        // node's IP is empty. Otherwise the running service is stopped before it is started with
        // the new node's outInfo.
        val gameInfo = GameInfoCache.getInfo(context, gamePkgName)
        if (gameInfo.canSpeed != 1) {
            return null
        }
        val reginBean = ProxyUser.switchOptimalProxy(context, gamePkgName)
        val bootstrapHost = reginBean.ip
        if (bootstrapHost.isNotEmpty()) {
            val coreInstance = AccelerationManager
            coreInstance.stopService()
            ("reloadNode: pkg=$gamePkgName")
            coreInstance.startService(reginBean.outInfo, gamePkgName, true)
            return reginBean
        }
        return null
    }
}
