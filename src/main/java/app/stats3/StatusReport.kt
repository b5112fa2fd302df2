package app.stats3

import android.content.Context
import app.util.GameInfoUtil

/**
 * The "is_udp_direct_out" value of the reports: whether the game's last node sends UDP directly
 * (the bypass flag GameInfoUtil keeps per package), as the reports' yes or no.
 */
fun describeDnsMode(context: Context, pkg: String?): String =
    if (GameInfoUtil.getUdpBypass(context, pkg) != 0) "是" else "否"
