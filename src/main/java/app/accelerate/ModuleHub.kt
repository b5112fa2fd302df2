package app.accelerate

import android.content.Context
import app.log.Logger

/**
 * The accelerate part's hub that app.stats3.BiLoader.setUserParams refreshes along with the
 * user's profile values. Its one caller names no module and reads nothing back, and no module
 * registers with it in this tree, so a refresh is only logged.
 */
class ModuleHub private constructor() {

    fun refresh(context: Context) {
        Logger.d("ModuleHub", "refresh: " + context.packageName)
    }

    companion object {
        @Volatile
        private var instance: ModuleHub? = null

        fun getInstance(context: Context): ModuleHub =
            instance ?: synchronized(this) { instance ?: ModuleHub().also { instance = it } }
    }
}
