/*
 * Sends requests to the main process through a content provider call and reads the answer from the
 * returned Bundle; any exception becomes a null result, so callers fall back to defaults.
 */
package lanvezo

import android.net.Uri
import android.os.Bundle
import proxy.AccelerationManager
import proxy.ProxyAppManager

object MainProcessCaller {

    /**
     * The authority is the package name with ':bg' removed, followed by ':MainProcessProvider';
     * the method name selects the action on the provider side.
     */
    private fun callMainProcess(method: String, bundle: Bundle?, function2Se: String? = null): Bundle? {
        return try {
            AccelerationManager.app.contentResolver.call(
                Uri.Builder().scheme("content").authority("${getProviderAuthority()}:MainProcessProvider")
                    .build(),
                method,
                null,
                bundle
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Gives false when the call fails, returns null or has no ab_result entry.
     */
    fun isAbEnabled(key: String, branch: Int): Boolean {
        return callMainProcess("method_get_ab_value", Bundle().apply {
            putString("ab_name", key)
            putInt("ab_branch", branch)
        })?.getBoolean("ab_result", false) ?: false
    }

    private fun getProviderAuthority(): String {
        return AccelerationManager.app.packageName.replace(":bg", "")
    }

    fun restartVpnServices() {
        val proxyCache = ProxyAppManager.ProxyState
        ("restartService: add=${proxyCache.add}")
        // A restart is requested only while ProxyState.add is set, and it passes along the
        // package, config URL and mock flag held there.
        if (proxyCache.add) {
            callMainProcess("method_restart_vpn_services", Bundle().apply {
                putString("pkg", proxyCache.pkg)
                putString("configUrl", proxyCache.configUrl)
                putBoolean("mock", proxyCache.mock)
            })
        }
    }
}
