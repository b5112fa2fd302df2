/*
 * Tracks whether the service protocol was accepted. The flag is stored in the SP_HELLO preferences
 * and cached in memory after the first read or any write.
 */
package app.boot

import android.content.Context
import com.galtenor.kxqp.gs.util.SpUtils

class ServiceProtocolHelper {
    companion object {
        //缓存SP的值
        private var cachedServiceProtocol: Boolean? = null

        fun isServiceProtocolAccepted(context: Context?): Boolean {
            context ?: return false
            // Null means not read yet. Once it is set, later calls skip storage, so edits made to
            // the stored value outside this class are not seen.
            if(cachedServiceProtocol == null) {
                //未缓存，先从sp中获取一次
                cachedServiceProtocol = SpUtils.getInstance2(context, "SP_HELLO")
                    .getBoolean("KEY_SERVICE_PROTOCOL", false)
            }
            return cachedServiceProtocol as Boolean
        }

        fun setServiceProtocolAccepted(context: Context?, value: Boolean) {
            context ?: return
            cachedServiceProtocol = value
            SpUtils.getInstance2(context, "SP_HELLO").putBoolean("KEY_SERVICE_PROTOCOL", value)
        }
    }
}
