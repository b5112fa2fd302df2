/*
 * Stand-in for the VPN core's local-proxy process helper (outside code: the core's ss-local binary
 * can't be had here). binaryPath gives the binary's path in the app's native library folder;
 * isRunning says whether the core's local proxy runs, which here is whether the core stand-in
 * carries a game.
 */
package com.github.shadowsocks.bg

import android.content.Context
import java.io.File

class LocalProxyProcess {
    companion object {
        fun binaryPath(context: Context, zsLocal: Boolean): String =
            File(context.applicationInfo.nativeLibraryDir ?: context.filesDir.path, if (zsLocal) "libzs-local.so" else "libss-local.so").path

        fun isRunning(context: Context): Boolean = VpnService.connected.isNotEmpty()
    }
}
