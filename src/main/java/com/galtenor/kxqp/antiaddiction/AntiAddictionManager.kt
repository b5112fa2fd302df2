package com.galtenor.kxqp.antiaddiction

import android.app.Activity
import android.content.Context
import com.galtenor.kxqp.ui.repository.RealNameRepository
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil
import com.galtenor.user.account.util.ThreadPool

class AntiAddictionManager private constructor(context: Context) {
    /**
     * The singleton keeps only the application context, so the first caller's activity is not held
     * for the life of the process.
     */
    private var mContext: Context = context.applicationContext
    private var mRealNameRepository: RealNameRepository = RealNameRepository.instance

    /**
     * 防沉迷校验
     */
    fun checkAniAddictionInfo(packageName: String?, activity: Activity, callback:(Boolean) -> Unit) {
        // The status request runs on an IO thread. Every callback invocation is posted back to the
        // main thread.
        ThreadPool.io(Runnable {
            val response = mRealNameRepository.getAniAddictionInfo(packageName, activity)
            // Access is granted only if the request succeeds and reports the user as verified. A
            // failed request is handled like an unverified user.
            if (response.isSuccessful && response.data().isVerified) {
                ThreadPool.mainThread(Runnable { callback.invoke(true) })
            } else {
                ThreadPool.mainThread(Runnable {
                    // The callback receives false before the dialog opens. It may later receive
                    // true from the same call, once the dialog's submission succeeds.
                    callback.invoke(false)
                    RealNameAuthenticationDialogUtil.getInstance().showRealNameVerifyDialog(activity, RealNameAuthenticationDialogUtil.VerifyDialogCallback { realName, idNumber ->
                        ThreadPool.io(Runnable {
                            val response = mRealNameRepository.requestForRealNameAuthentication(realName, idNumber, activity)
                            if (response.isSuccessful) {
                                ThreadPool.mainThread(Runnable {
                                    callback.invoke(true)
                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog()
                                })
                            } else {
                                // On failure the dialog stays open, so the user can retry with the
                                // refreshed remaining count.
                                ThreadPool.mainThread(Runnable {
                                    RealNameAuthenticationDialogUtil.getInstance().refreshLastCount(activity)
                                    RealNameAuthenticationDialogUtil.getInstance().toastFailed(activity)
                                })
                            }
                        })
                    })
                })
            }
        })
    }


    companion object {
        const val TAG = "AntiAddictionManager"
        @Volatile
        private var instance: AntiAddictionManager? = null

        fun getInstance(context: Context): AntiAddictionManager {
            // Only the first caller's context is used. Contexts passed on later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: AntiAddictionManager(context).also {
                    instance = it
                }
            }
        }
    }
}
