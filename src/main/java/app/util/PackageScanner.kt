package app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Process

/**
 * Finds the installed apps by asking the package manager which packages each application uid
 * holds; system apps are left out, as in filterInstalledApps.
 */
object PackageScanner {

    @JvmStatic
    fun scanPackagesByUid(context: Context): Map<String, PackageInfo> {
        val packageManager = context.packageManager
        val apps = HashMap<String, PackageInfo>()
        for (uid in Process.FIRST_APPLICATION_UID..Process.LAST_APPLICATION_UID) {
            val packages = packageManager.getPackagesForUid(uid) ?: continue
            for (pkg in packages) {
                try {
                    val packageInfo = packageManager.getPackageInfo(pkg, 0)
                    if (packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                        apps[pkg] = packageInfo
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // gone since the uid was read
                }
            }
        }
        return apps
    }
}
