/*
 * Describes a plugin found through a ResolveInfo; every derived value is lazy and computed once on
 * first access.
 */
package plugin

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import app.collections.ErrorReporter
import core.Core

abstract class PluginInfo(val resolveInfo: ResolveInfo) : ProviderInfoBase() {
    abstract val metaData: Bundle
    abstract val packageName: String

    /**
     * A missing key gives null, which the string template turns into the text "null" rather than
     * an empty id.
     */
    val pluginId: String by lazy { "${metaData.getString("com.github.shadowsocks.plugin.id")}" }
    val label: CharSequence by lazy { resolveInfo.loadLabel(Core.context.packageManager) }
    val icon: Drawable
            by lazy { resolveInfo.loadIcon(Core.context.packageManager) }
    val defaultConfig: String
            by lazy { "${metaData.getString("com.github.shadowsocks.plugin.default_config")}" }
    val signatureMatched: Boolean
            by lazy {
                val signatures =
                        ErrorReporter.getSignaturesCompat(Core.getPackageInfo(packageName))
                val set = SignatureRegistry.getSignatures()
                // True when at least one of the package's signatures is registered; a package with
                // no signatures gives false.
                signatures.any { set.contains(it) }
            }

    override val name get() = pluginId
    override val description get() = defaultConfig
}
