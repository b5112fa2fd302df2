/*
 * Keeps the local IPv4 string in the in-memory DataInfo city IP and in the "sp_config"
 * preferences, with the preferences copy returned on reads.
 */
package app.util

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.info.DataInfo

/**
 * 本地 IPv4 地址的读写入口。
 * 读取：返回 SharedPreferences 中的值，内存 [DataInfo.getCityIp] 为空时用其回填。
 * 写入：同步更新内存与 SP。
 */
object LocalIpCache {

    /**
     * The stored value is returned even when DataInfo already holds a different one; memory is
     * only filled in when empty, never overwritten here. A value never saved returns "".
     */
    @JvmStatic
    fun getCachedLocalIpv4(context: Context): String {
        val spIp = SpUtils.getInstance(context, "sp_config")
            .getString("sp_key_local_ipv4_address", "")
        if (TextUtils.isEmpty(DataInfo.getCityIp())) {
            DataInfo.setCityIp(spIp)
        }
        return spIp
    }

    @JvmStatic
    fun setLocalIpv4(context: Context, ipv4: String) {
        DataInfo.setCityIp(ipv4)
        // Memory is set before the preference write, so a read in between already sees the new
        // value in DataInfo.
        SpUtils.getInstance(context, "sp_config").putString("sp_key_local_ipv4_address", ipv4)
    }
}
