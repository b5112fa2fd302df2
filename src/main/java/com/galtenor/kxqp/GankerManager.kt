/*
 * GankerManager keeps one Token, loaded from the "ganker" preferences as Gson JSON, and refreshes
 * it from the app service on IO coroutines at startup, on login and when the device id changes.
 * Callers read the token string through getToken, which can block on a ConditionVariable until the
 * first init pass or a successful refresh opens it. Each change to the token goes through save,
 * which writes the whole object back, and onLogout clears both memory and the file.
 */
package com.galtenor.kxqp

import android.app.Application
import android.content.Context
import android.os.ConditionVariable
import app.bisdk.BiDataObserver
import app.bisdk.BiSdk
import app.stats3.BiLoader
import com.galtenor.kxqp.network.Api
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object GankerManager : BiDataObserver {
    var application: Application? = null
    var ready = false
    /**
     * compareAndSet in attach makes the first call the only one that starts init; once set,
     * getToken may wait.
     */
    val initStarted = AtomicBoolean(false)
    val inInit = AtomicBoolean(false)
    /**
     * Opened by notifyReady together with ready and closed by resetState; getToken waits on it
     * only while ready is false.
     */
    val tokenReady = ConditionVariable()
    /**
     * The last device token given to initToken, so a repeat of the same value starts no new work.
     */
    private var lastToken: String? = null
    private var current: Token? = null

    @JvmStatic
    @JvmName("init")
    fun attach(app: Application) {
        if (!initStarted.compareAndSet(false, true)) return
        application = app
        // The stored token is read at once, so readToken has a value before any network refresh
        // ends.
        current = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null)
            ?.let { Gson().fromJson(it, Token::class.java) }
        BiSdk.addDataObserver(this)
        GlobalScope.launch(Dispatchers.IO) {
            ensureInit()
            finishInit()
        }
    }

    /** The token for the next request, waiting up to timeoutMs for the first one once init has begun. */
    @JvmStatic
    fun getToken(timeoutMs: Long): String {
        // block returns after timeoutMs even if nothing opened the condition, and then the stored
        // or empty token is returned.
        if (!ready && initStarted.get()) tokenReady.block(timeoutMs)
        return readToken() ?: ""
    }

    @JvmStatic
    fun getDid(): String? = BiLoader.getDidOrDefault()

    /**
     * The device token and the rid check run on separate coroutines; applyToken and refreshToken
     * share the object lock, so they never overlap, but their order isn't fixed.
     */
    @JvmStatic
    fun onLogin(rid: String, deviceToken: String) {
        initToken(deviceToken)
        GlobalScope.launch(Dispatchers.IO) { applyRid(rid) }
    }

    @JvmStatic
    fun onLogout() = clearState()

    private const val PREFS = "ganker"
    private const val KEY_TOKEN = "token"

    /**
     * Runs ensureInit, then puts the token on the current Token (making one for this did if there
     * is none), then opens tokenReady.
     */
    fun initToken(token: String) {
        if (token.isNotEmpty() && lastToken != token) {
            lastToken = token
            GlobalScope.launch(Dispatchers.IO) {
                ensureInit()
                applyToken(token)
                finishInit()
            }
        }
    }

    // A new device id (the BI SDK's did) may need a new token.
    override fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String?,
        oldUuid: String?,
        newUuid: String?,
        oldSsid: String?,
        newSsid: String?
    ) {
        if (!newDid.isNullOrEmpty()) GlobalScope.launch(Dispatchers.IO) { checkDevice(newDid) }
    }

    override fun onIdLoaded(did: String?, uuid: String?, ssid: String?) {
        if (!did.isNullOrEmpty()) GlobalScope.launch(Dispatchers.IO) { checkDevice(did) }
    }

    override fun onRemoteConfigGet(flag: Boolean, json: JSONObject?) {}

    override fun onAbVidsChange(s1: String?, s2: String?) {}

    override fun onRemoteAbConfigGet(flag: Boolean, json: JSONObject?) {}

    /**
     * Blocks the calling thread with no timeout until notifyReady runs.
     */
    @JvmStatic
    fun waitForReady() {
        tokenReady.block()
    }

    fun notifyReady() {
        ready = true
        tokenReady.open()
    }

    // Loads a token from the server unless the stored one still fits this device.
    private fun ensureInit() {
        inInit.set(true)
        val did = getDid()
        // Refreshes when there's no token or when hasValidTokenForDid returns true, that is when
        // the stored did differs or the device token is empty.
        if (current == null || (!did.isNullOrEmpty() && current!!.hasValidTokenForDid(did))) {
            refreshToken()
        }
    }

    /**
     * Makes getToken wait again until the next notifyReady.
     */
    fun resetState() {
        ready = false
        tokenReady.close()
    }

    @Synchronized
    private fun applyToken(token: String) {
        val t = current ?: Token(null, null, null, getDid())
        t.setDeviceToken(token)
        current = t
        save(t)
    }

    /**
     * The whole token is written as JSON with apply, so the disk write finishes in the background;
     * before attach nothing is written.
     */
    private fun save(t: Token) {
        application?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putString(KEY_TOKEN, Gson().toJson(t))?.apply()
    }

    /**
     * Lets readToken return an empty string instead of null when there's no token.
     */
    private val emptyToken = Token(null, null, null, null)

    /**
     * Gson fills these fields from the stored JSON by name.
     */
    data class Token(
        @SerializedName("token") private var token: String?,
        private var deviceToken: String?,
        private var rid: String?,
        private var did: String?,
    ) {
        // A non-empty account token wins, then the device token, else an empty string.
        fun resolveToken(): String = (if (token.isNullOrEmpty()) deviceToken else token) ?: ""
        fun getToken(): String? = token

        // True when the stored rid differs or there's no account token; callers take true as a
        // reason to refresh.
        fun hasValidTokenForRid(rid: String): Boolean =
            this.rid != rid || token.isNullOrEmpty()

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

    private fun finishInit() {
        inInit.set(false)
        notifyReady()
    }

    @JvmStatic
    fun readToken(): String? = (current ?: emptyToken).resolveToken()

    fun applyRid(rid: String) {
        checkToken(rid)
    }

    /**
     * Clears memory and the whole preferences file; ready stays as it was, so getToken doesn't
     * block afterwards.
     */
    fun clearState() {
        current = null
        lastToken = null
        application?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
    }

    fun saveTokenPair(token: String, rid: String) {
        val t = current ?: Token(null, null, null, getDid())
        t.setToken(token)
        t.setRid(rid)
        current = t
        save(t)
    }

    // Asks the server for this device's token; on failure the stored one stays.
    @Synchronized
    fun refreshToken() {
        try {
            val resp = Api.getAppService().fetchToken().execute()
            val token = resp.body()?.data()
            if (resp.isSuccessful && resp.body()?.code() == 1 && token != null) {
                token.setDid(getDid())
                current = token
                save(token)
                notifyReady()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkToken(rid: String) {
        val t = current
        if (t == null || t.hasValidTokenForRid(rid)) {
            refreshToken()
            // The rid is set only if the refresh put a new object in current; after a failed
            // refresh current is still t and nothing is saved.
            current?.takeIf { it !== t }?.let { it.setRid(rid); save(it) }
        }
    }

    fun checkDevice(did: String) {
        val t = current
        if (t == null || t.hasValidTokenForDid(did)) refreshToken()
    }

    @JvmStatic
    fun storeTokens(token: String, rid: String) = saveTokenPair(token, rid)

    @JvmStatic
    fun formatTime(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(ms))
}
