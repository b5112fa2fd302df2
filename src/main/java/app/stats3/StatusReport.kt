package app.stats3

import android.content.Context
import com.galtenor.kxqp.statistics.getUdpDirectState

/**
 * The "is_udp_direct_out" value of the reports: how the game's last node sends UDP (the bypass
 * flag app.util.GameInfoUtil keeps per package), in the words of getUdpDirectState.
 */
fun describeDnsMode(context: Context, pkg: String?): String = getUdpDirectState(context, pkg ?: "")
