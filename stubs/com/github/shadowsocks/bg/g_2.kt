/*
 * Stand-in for the VPN core's local-proxy process helper (outside code: the core's ss-local binary
 * can't be had here). e gives the binary's path in the app's native library folder; f says
 * whether the core's local proxy runs, which here is whether the core stand-in carries a game.
 */
package com.github.shadowsocks.bg

import android.content.Context
import java.io.File

class g_2 {
    companion object a {
        fun e(context: Context, zs: Boolean): String =
            File(context.applicationInfo.nativeLibraryDir ?: context.filesDir.path, if (zs) "libzs-local.so" else "libss-local.so").path

        fun f(context: Context): Boolean = VpnService.connected.isNotEmpty()
    }
}
