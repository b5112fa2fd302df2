/*
 * Checks whether the user has passed real-name verification for a package and, if not, shows a
 * real-name dialog whose submissions are sent to the repository until one succeeds. Network calls
 * run on ThreadPool.io and every callback is posted back through ThreadPool.mainThread. `verify`
 * builds on `checkAniAddictionInfo`, so one caller callback can fire first with a failure and
 * later with a success. A single instance is shared process-wide through `getInstance`.
 */
package com.galtenor.kxqp.antiaddiction

import android.app.Activity
import android.content.Context
import com.galtenor.kxqp.ui.repository.RealNameRepository
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil
import com.galtenor.user.account.util.ThreadPool

class AntiAddictionManager private constructor(context: Context) {
    /**
     * The application context is kept so the singleton does not hold on to the Activity it was
     * created with.
     */
    private var mContext: Context = context.applicationContext
    private var mRealNameRepository: RealNameRepository = RealNameRepository.instance

    /**
     * 防沉迷校验
     */
    fun checkAniAddictionInfo(packageName: String?, activity: Activity, callback:(Boolean) -> Unit) {
        ThreadPool.io(Runnable {
            val response = mRealNameRepository.getAniAddictionInfo(packageName, activity)
            // Both the request and the verified flag must hold; a successful response for an
            // unverified user still leads to the dialog.
            if (response.isSuccessful && response.data().isVerified) {
                ThreadPool.mainThread(Runnable { callback.invoke(true) })
            } else {
                ThreadPool.mainThread(Runnable {
                    // The caller hears false before the dialog opens, and hears true later if a
                    // submission succeeds, so callers must handle a second call.
                    callback.invoke(false)
                    // The lambda runs for each submission; the dialog stays open after a failed
                    // one.
                    RealNameAuthenticationDialogUtil.getInstance().showRealNameVerifyDialog(activity, RealNameAuthenticationDialogUtil.VerifyDialogCallback { realName, idNumber ->
                        ThreadPool.io(Runnable {
                            val response = mRealNameRepository.requestForRealNameAuthentication(realName, idNumber, activity)
                            if (response.isSuccessful) {
                                ThreadPool.mainThread(Runnable {
                                    callback.invoke(true)
                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog()
                                })
                            } else {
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


    /**
     * 防沉迷校验 with the user's record: type 0 while the real-name dialog is open, 1 when the user
     * was verified before, 2 when verified through the dialog; the record (age) is fetched anew
     * once verified. source names the calling page.
     */
    fun verify(packageName: String?, activity: Activity, source: String, callback: (Int, AntiAddictionInfo?) -> Unit) {
        // Captured by the lambda below, it starts at 1 and becomes 2 only after a false answer, so
        // a later true from the dialog is reported as 2.
        var type = 1
        checkAniAddictionInfo(packageName, activity) { verified ->
            if (!verified) {
                type = 2
                callback.invoke(0, null)
                return@checkAniAddictionInfo
            }
            ThreadPool.io(Runnable {
                // The info is requested again so it reflects the verification just completed.
                val info = mRealNameRepository.getAniAddictionInfo(packageName, activity).data()
                ThreadPool.mainThread(Runnable { callback.invoke(type, info) })
            })
        }
    }

    companion object {
        const val TAG = "AntiAddictionManager"
        @Volatile
        private var instance: AntiAddictionManager? = null

        fun getInstance(context: Context): AntiAddictionManager {
            // Double-checked locking on the volatile field; the context is used only when the
            // first instance is built and is ignored afterwards.
            return instance ?: synchronized(this) {
                instance ?: AntiAddictionManager(context).also {
                    instance = it
                }
            }
        }
    }
}
