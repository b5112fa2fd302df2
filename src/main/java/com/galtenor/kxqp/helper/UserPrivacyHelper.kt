/*
 * Caches whether the user agreed to the service protocol in companion state, backed by the
 * SP_HELLO preferences under KEY_SERVICE_PROTOCOL, so reads made after a write skip storage.
 */
package com.galtenor.kxqp.helper

import android.content.Context

import com.galtenor.kxqp.gs.util.SpUtils

class UserPrivacyHelper {
    companion object {
        private var mPrivacyAgreed = false
        private var mPrivacySet = false
        fun isPrivacyAgreed(context: Context?): Boolean {
            // A null context yields false even when a value is already cached.
            if (context == null) {
                return false
            }
            // mPrivacySet turns true only in setPrivacyAgreed, so until then every call re-reads
            // the stored value.
            if (!mPrivacySet) {
                mPrivacyAgreed =
                    SpUtils.getInstance(context, "SP_HELLO").getBoolean("KEY_SERVICE_PROTOCOL", false)
            }
            return mPrivacyAgreed
        }

        fun setPrivacyAgreed(context: Context?, agreed: Boolean) {
            if (context == null) {
                return
            }
            mPrivacySet = true
            mPrivacyAgreed = agreed
            SpUtils.getInstance(context, "SP_HELLO")
                .putBoolean("KEY_SERVICE_PROTOCOL", agreed)
        }
    }
}
