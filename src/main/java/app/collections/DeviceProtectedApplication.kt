/*
 * Makes an Application whose base is the given context's device-protected storage context, and
 * which returns itself as its application context.
 */
package app.collections

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.content.Context

@TargetApi(24)
@SuppressLint("Registered")
class DeviceProtectedApplication(base: Context) : Application() {

    init {
        attachBaseContext(base.createDeviceProtectedStorageContext())
    }

    override fun getApplicationContext(): Context = this
}
