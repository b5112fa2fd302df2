package com.galtenor.kxqp

import android.app.Application
import android.os.ConditionVariable
import observer.BiDataObserver
import com.google.gson.annotations.SerializedName
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object GankerManager : BiDataObserver {
    var application: Application? = null
    var ready = false
    val initStarted = AtomicBoolean(false)
    val inInit = AtomicBoolean(false)
    val tokenReady = ConditionVariable()
    private var lastToken: String? = null

    @JvmStatic
    external fun attach(app: Application)

    /**
     * Empty tokens and a repeat of the last accepted one are ignored. lastToken is set before the
     * async work starts, so a quick duplicate is dropped even while the first is still running.
     */
    fun initToken(token: String) {
        if (token.isNotEmpty() && lastToken != token) {
            lastToken = token
            // The order is fixed: init, then apply the token, then finish.
            GlobalScope.launch(Dispatchers.IO) {
                ensureInit()
                applyToken(token)
                finishInit()
            }
        }
    }

    override external fun onEvent(
        flag: Boolean,
        s1: String,
        s2: String,
        s3: String,
        s4: String,
        s5: String,
        s6: String
    )

    override external fun onPageEvent(s1: String, s2: String, s3: String)

    override external fun onTeEvent(flag: Boolean, json: JSONObject)

    override external fun onSocketEvent(s1: String, s2: String)

    override external fun onCommandEvent(flag: Boolean, json: JSONObject)

    @JvmStatic
    external fun waitForReady()

    external fun notifyReady()

    private external fun ensureInit()

    external fun resetState()

    private external fun applyToken(token: String)

    /**
     * A shared all-null Token; resolveToken on it gives "".
     */
    private val emptyToken = Token(null, null, null, null)

    data class Token(
        @SerializedName("token") private var token: String?,
        private var deviceToken: String?,
        private var rid: String?,
        private var did: String?,
    ) {
        // Prefers token, falls back to deviceToken, then "". For example, token "" and deviceToken
        // "d1" give "d1".
        fun resolveToken(): String = (if (token.isNullOrEmpty()) deviceToken else token) ?: ""
        fun getToken(): String? = token

        // True when the stored rid differs or token is null or empty. False only for the same rid
        // with a non-empty token.
        fun hasValidTokenForRid(rid: String): Boolean =
            this.rid != rid || token.isNullOrEmpty()

        // True when the stored did differs or deviceToken is null or empty. False only for the
        // same did with a non-empty deviceToken.
        fun hasValidTokenForDid(did: String): Boolean =
            this.did != did || deviceToken.isNullOrEmpty()

        fun setDeviceToken(deviceToken: String?) {
            this.deviceToken = deviceToken
        }

        fun setDid(did: String?) {
            this.did = did
        }

        fun setRid(rid: String?) {
            this.rid = rid
        }

        fun setToken(token: String?) {
            this.token = token
        }
    }

    private external fun finishInit()

    @JvmStatic
    external fun readToken(): String?

    external fun applyRid(rid: String)

    external fun clearState()

    external fun saveTokenPair(token: String, rid: String)

    external fun refreshToken()

    external fun checkToken(rid: String)

    external fun checkDevice(did: String)

    @JvmStatic
    external fun storeTokens(token: String, rid: String)

    @JvmStatic
    external fun formatTime(ms: Long): String
}
