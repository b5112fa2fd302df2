/*
 * Receives a package, path and full-app result; exposes readiness.
 */
package app.callback

interface ActionCallback {
    fun onResult(pkgName: String?, path: String?, isFullApp: Boolean?)

    val isReady: Boolean
}
