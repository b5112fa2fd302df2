package attribution

import android.content.Context
import com.galtenor.kxqp.gs.util.SpUtils

/**
 * The Baidu ad click id ("bd_vid") that brought this install, which the activation report passes
 * on for ad attribution; kept in the boot preferences, empty when the install came from no ad.
 */
object BdVidHelper {
    @JvmStatic
    fun getBdVid(context: Context): String =
        SpUtils.getInstance2(context, "hello").getString("bd_vid", "") ?: ""
}
