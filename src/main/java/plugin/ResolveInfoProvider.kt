/*
 * Exposes a content provider's package name and meta-data, both read from a ResolveInfo that must
 * carry provider info.
 */
package plugin

import android.content.pm.ResolveInfo
import android.os.Bundle

internal class ResolveInfoProvider(resolveInfo: ResolveInfo) : PluginInfo(resolveInfo) {

  /**
   * Re-read from the ResolveInfo on every access, not cached.
   */
  override val packageName: String get() {
    return resolveInfo.providerInfo.packageName
  }

  override val metaData: Bundle get() {
    return resolveInfo
        .providerInfo
        .metaData
  }

  init {
    // Throws IllegalStateException at construction when providerInfo is null, which lets the
    // getters dereference it without checks.
    check(resolveInfo.providerInfo != null)
  }
}
