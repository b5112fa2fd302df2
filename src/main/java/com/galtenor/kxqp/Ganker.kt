/*
 * Ganker takes the BI SDK's device id and waits until "statistics_uqid" is in the "hello"
 * preferences. It then runs a device check on an IO coroutine, which asks boost/device/ctl whether
 * a report is due and, if so, posts a fuller report to boost/device/info. Each reply gives a ttl;
 * the loop waits that long (30 minutes when it isn't positive) and then starts the next round. The
 * `checking` and `disabled` flags, tested under the object's lock, keep a second loop from
 * starting. When no ttl can be had, a RetryOnActiveHelper is registered to start the check again
 * through triggerReport, and it is unregistered once a ttl arrives.
 */
package com.galtenor.kxqp

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import account.dialog.ApiConfig
import account.dialog.XorCodec
import app.stats3.BiReporter
import app.util.NetworkUtils
import app.bisdk.BiDataObserver
import app.bisdk.BiSdk
import app.stats3.BiLoader
import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import com.galtenor.kxqp.util.RetryOnActiveHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A singleton, so these fields are one state shared by the whole process; initialize registers it
 * with BiSdk as a data observer.
 */
object Ganker : BiDataObserver {
    var application: Application? = null
    private var did: String? = null
    /**
     * Server clock from the last ctl reply and the elapsedRealtime at which it was stored;
     * nowMillis adds the time since to the server clock, and 0 means no reply yet.
     */
    private var serverTimestamp: Long = 0
    private var lastElapsedRealtime: Long = 0
    /**
     * Wait in ms taken from the last ctl reply (ttl seconds times 1000), null until one arrives.
     */
    private var ttlMillis: Long? = null
    @SuppressLint("StaticFieldLeak")
    var retryHelper: RetryOnActiveHelper? = null
    /**
     * Set by the first initialize call, so later calls return at once and the observer is added
     * only once.
     */
    var initialized = false
    var prefListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * When true, updateDid ignores new ids and isBlocked stops any new round.
     */
    @Volatile
    var disabled = false

    /**
     * True while a round runs or waits; checkInner tests and sets it under the object lock, so two
     * launches can't both start.
     */
    @Volatile
    private var checking = false

    @JvmStatic
    @JvmName("init")
    fun initialize(app: Application) {
        if (initialized) return
        initialized = true
        application = app
        BiSdk.addDataObserver(this)
        // Starts with whatever id the loader has now; onIdLoaded and onRemoteIdGet deliver later
        // ones.
        updateDid(BiLoader.getDidOrDefault())
    }

    // The BI SDK's device id, once known or changed, starts the device check.
    override fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String?,
        oldUuid: String?,
        newUuid: String?,
        oldSsid: String?,
        newSsid: String?
    ) = updateDid(newDid)

    /**
     * Same path as onRemoteIdGet: the loaded did goes to updateDid, which drops null or blank ids.
     */
    override fun onIdLoaded(did: String?, uuid: String?, ssid: String?) = updateDid(did)

    /**
     * Remote config, AB ids and AB config play no part in the check, so these callbacks do
     * nothing.
     */
    override fun onRemoteConfigGet(flag: Boolean, json: JSONObject?) {}

    // The device's own fields, signed; report adds the hardware details of a full report.
    private fun buildBody(context: Context, did: String, uqid: String?, report: Boolean): String {
        val json = JSONObject()
        json.put("did", did)
        json.put("uqid", uqid ?: "")
        json.put("pkg", context.packageName)
        // time comes from nowMillis, so after the first ctl reply it follows the server's clock
        // rather than the device's.
        json.put("time", nowMillis())
        // A fresh random UUID as nonce, so no two bodies are equal.
        json.put("nonce", generateDid())
        if (report) {
            json.put("brand", Build.BRAND)
            json.put("model", Build.MODEL)
            json.put("release", Build.VERSION.RELEASE)
            json.put("sdk", Build.VERSION.SDK_INT)
        }
        // sign covers only the JSON text built so far, so any field put after this line would be
        // outside it.
        json.put("sign", signParam(json.toString()))
        return json.toString()
    }

    override fun onAbVidsChange(s1: String?, s2: String?) {}

    override fun onRemoteAbConfigGet(flag: Boolean, json: JSONObject?) {}

    // AES of value under key (padded or cut to 16 bytes), in Base64.
    @SuppressLint("GetInstance")
    fun getInstance(key: String, value: String): String {
        // Plain "AES" uses the provider's default mode and padding with no IV, so the same key and
        // text give the same output each time.
        val cipher = Cipher.getInstance("AES")
        // Kotlin's toByteArray gives UTF-8, so a key with non-ASCII characters reaches 16 bytes in
        // fewer characters.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray().copyOf(16), "AES"))
        return Base64.encodeToString(cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    // Level 0 leaves the text as it is; otherwise AES under a key hashed from the other parts.
    fun encryptBytes(
        text: String,
        time: Long,
        key: String,
        appId: String,
        secret: String,
        nonce: String,
        extra: String,
        level: Int
    ): ByteArray? {
        if (level <= 0) return text.toByteArray()
        // The key is the first 16 hex characters of the MD5 of all parts joined with no separator,
        // with time as decimal digits; hex digits are ASCII, so k is exactly 16 bytes.
        val k = hashOf(key + appId + secret + nonce + time + extra).substring(0, 16)
        return try {
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(k.toByteArray(), "AES"))
            cipher.doFinal(text.toByteArray())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * encryptBytes' result in Base64 with no line breaks; at level 0 this is just the plain text
     * in Base64.
     */
    fun encryptString(
        text: String,
        time: Long,
        key: String,
        appId: String,
        secret: String,
        nonce: String,
        extra: String,
        level: Int
    ): String? = encryptBytes(text, time, key, appId, secret, nonce, extra, level)
        ?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    fun generateDid(): String = UUID.randomUUID().toString()

    /**
     * MD5 of the ten values joined by "&" in this order, so time 5 and level 1 go in as "5" and
     * "1"; changing the order changes the signature.
     */
    fun buildSignature(
        appId: String,
        version: String,
        time: Long,
        key: String,
        secret: String,
        nonce: String,
        extra: String,
        device: String,
        level: Int,
        tag: String
    ): String = hashOf(listOf(appId, version, time, key, secret, nonce, extra, device, level, tag).joinToString("&"))

    // MD5 in lower-case hex.
    fun hashOf(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    // The server's clock when one is known, moved on by the time elapsed since it came.
    fun nowMillis(): Long = if (serverTimestamp > 0) serverTimestamp + SystemClock.elapsedRealtime() - lastElapsedRealtime
        else System.currentTimeMillis()

    /**
     * MD5 of the text followed by the package name; before initialize sets application, the
     * package part is empty.
     */
    fun signParam(text: String): String = hashOf(text + (application?.packageName ?: ""))

    /**
     * Stores a non-blank id and starts one check, at once if statistics_uqid is already stored,
     * otherwise from a preference listener once it's written. With no application the id is kept
     * but nothing starts.
     */
    fun updateDid(did: String?) {
        if (!did.isNullOrBlank() && !disabled) {
            this.did = did
            val app = application ?: return
            val prefs = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
            if (!prefs.contains("statistics_uqid")) {
                // wait until the statistics uid has been written before checking
                if (prefListener == null) {
                    // SharedPreferences holds listeners only weakly, so this field keeps the
                    // listener alive; loadDid is read when the callback fires, so it passes the
                    // newest id.
                    prefListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                        onPrefChanged(prefs, app, loadDid(), sp, key)
                    }
                }
                prefs.registerOnSharedPreferenceChangeListener(prefListener)
            } else {
                // The key is present here, so the stored uqid goes straight into the check.
                checkInner(app, did, prefs.getString("statistics_uqid", ""))
            }
        }
    }

    // Once "statistics_uqid" is written, the listener goes and the check runs with it.
    @JvmStatic
    fun onPrefChanged(
        sp: SharedPreferences,
        app: Application,
        key: String,
        prefs: SharedPreferences,
        sKey: String?
    ) {
        // Writes to other keys in the same file are ignored and the listener stays registered.
        if (sKey != "statistics_uqid") return
        // Unregistered before the check, so only the first uqid write starts a round; later
        // changes start none.
        sp.unregisterOnSharedPreferenceChangeListener(prefListener)
        checkInner(app, key, prefs.getString("statistics_uqid", ""))
    }

    /**
     * The retry helper's entry point; it rereads the uqid on each try, so a value written since
     * the last try is used.
     */
    private fun triggerReport(did: String) {
        val app = application ?: return
        checkInner(app, did, app.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("statistics_uqid", ""))
    }

    /**
     * Returns at once; the round runs on an IO coroutine and, after its wait, calls reportNow to
     * start the next round.
     */
    @JvmStatic
    fun checkInner(context: Context, did: String, uqid: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            // Test and set under one lock: only the coroutine that finds checking false claims it,
            // and the rest return here.
            if (synchronized(this@Ganker) { isBlocked().also { if (!it) setChecking(true) } }) {
                return@launch
            }
            setChecking(true)
            var needReport = true
            // elapsedSinceCheck is 0 only before any ctl reply has been stored, so ctl is asked on
            // the first round only; later rounds go straight to the full report.
            if (elapsedSinceCheck() == 0L) {
                needReport = checkNeedReport(context, did, uqid)
            }
            // A ttl of 600 in either reply comes back as 600000 ms.
            val ttl = if (!needReport) loadTtl() else reportInfo(context, did, uqid)
            if (ttl == null) {
                // no interval known: retry once the app becomes active again
                startHelper(context)
                // Cleared so that the helper's later triggerReport can get past the lock.
                setChecking(false)
                return@launch
            }
            // A ttl arrived, so the retry helper is no longer needed.
            stopHelper()
            // A reply with no ttl field reads as 0 through optLong, so it also waits the 30-minute
            // fallback; a negative ttl does the same.
            withContext(Dispatchers.IO) {
                // fall back to 30 minutes when no positive interval was received
                delay(if (ttl <= 0L) 1800000L else ttl)
                // Cleared before reportNow so the next checkInner isn't blocked by this round;
                // each round is a new coroutine, so the loop doesn't nest.
                setChecking(false)
                reportNow(context, did, uqid)
            }
        }
    }

    /**
     * The helper is made once; its callback reads the current did through loadDid when it fires.
     */
    private suspend fun startHelper(context: Context) {
        if (retryHelper == null) {
            retryHelper = RetryOnActiveHelper(context) { triggerReport(loadDid()) }
        }
        retryHelper?.register()
    }

    /**
     * Posts the short body with 15 s timeouts and returns whether a full report is due. A parsed
     * reply stores the server time, the ttl in ms and the elapsedRealtime of its arrival, which
     * nowMillis and elapsedSinceCheck then use. An empty reply or a decode or parse failure leaves
     * the result true.
     */
    private suspend fun checkNeedReport(context: Context, did: String, uqid: String?): Boolean =
        withContext(Dispatchers.IO) {
            val request = JSONObject()
            request.put("te-situation", "\u8bf7\u6c42\u53d1\u8d77")
            request.put("te-action", "timestamp")
            // The request and a later success are both sent as BI events with te-action
            // "timestamp".
            BiReporter.trackEvent(request)
            val url = ApiConfig.baseUrl + "boost/device/ctl"
            val response = NetworkUtils.postAutoWithTimeout(url, buildBody(context, did, uqid, false), 15000, 15000)
            var needReport = true
            if (!response.isNullOrEmpty()) {
                try {
                    // The reply is XOR-decoded with a fixed key before being parsed as JSON.
                    val result = JSONObject(XorCodec.xorDecode(response, "RESPONSE_KEY_PLACEHOLDER", "utf-8"))
                    setServerTimestamp(result.optLong("timestamp"))
                    setTtlMillis(result.optLong("ttl") * 1000)
                    // Stored along with the server time, so nowMillis measures from this moment.
                    setLastElapsedRealtime(SystemClock.elapsedRealtime())
                    val success = JSONObject()
                    success.put("te-situation", "\u8bf7\u6c42\u6210\u529f")
                    success.put("te-action", "timestamp")
                    success.put("te-rep", result.toString())
                    BiReporter.trackEvent(success)
                    // Only "now" equal to 1 asks for a report; a missing field reads as 0, and the
                    // caller then uses the ttl stored above.
                    needReport = result.optInt("now") == 1
                } catch (e: Exception) {
                    "checkNeedReport: $e"
                }
            }
            needReport
        }

    /**
     * Posts the full body, hardware fields included, and returns the reply's ttl in ms. An empty
     * or unreadable reply gives null, so checkInner falls back to the retry helper. Unlike the ctl
     * call, this stores no clock fields.
     */
    private suspend fun reportInfo(context: Context, did: String, uqid: String?): Long? =
        withContext(Dispatchers.IO) {
            val request = JSONObject()
            request.put("te-situation", "\u8bf7\u6c42\u53d1\u8d77")
            request.put("te-action", "report")
            BiReporter.trackEvent(request)
            val response = NetworkUtils.postAutoWithTimeout(
                ApiConfig.baseUrl + "boost/device/info",
                buildBody(context, did, uqid, true),
                15000,
                15000
            )
            var ttl: Long? = null
            if (!response.isNullOrEmpty()) {
                try {
                    val ttlSeconds = JSONObject(XorCodec.xorDecode(response, "RESPONSE_KEY_PLACEHOLDER", "utf-8"))
                        .optLong("ttl")
                    val success = JSONObject()
                    success.put("te-situation", "\u8bf7\u6c42\u6210\u529f")
                    success.put("te-action", "report")
                    success.put("te-rep", ttlSeconds.toString())
                    BiReporter.trackEvent(success)
                    // Seconds to ms: 3600 becomes 3600000.
                    ttl = ttlSeconds * 1000
                } catch (e: Exception) {
                    "report: $e"
                }
            }
            ttl
        }

    // The wait is over: check again, which now sends the full report.
    @JvmStatic
    fun reportNow(context: Context, did: String, uqid: String?) = checkInner(context, did, uqid)

    /**
     * Only unregisters; the helper object is kept and startHelper reuses it.
     */
    private suspend fun stopHelper() {
        retryHelper?.unregister()
    }

    /**
     * checkInner reads this inside the object lock.
     */
    @JvmStatic
    fun isBlocked(): Boolean = disabled || checking

    // 0 until a server time has come.
    @JvmStatic
    fun elapsedSinceCheck(): Long =
        if (lastElapsedRealtime == 0L) 0L else SystemClock.elapsedRealtime() - lastElapsedRealtime

    /**
     * Empty string until updateDid stores a non-blank id.
     */
    @JvmStatic
    fun loadDid(): String = did ?: ""

    /**
     * These setters take no lock; checkNeedReport writes the three clock fields one after another.
     */
    @JvmStatic
    fun setServerTimestamp(ts: Long) {
        serverTimestamp = ts
    }

    @JvmStatic
    fun setLastElapsedRealtime(ms: Long) {
        lastElapsedRealtime = ms
    }

    @JvmStatic
    fun setTtlMillis(ttl: Long?) {
        ttlMillis = ttl
    }

    /**
     * Clearing it is what lets the next checkInner get past the lock.
     */
    @JvmStatic
    fun setChecking(value: Boolean) {
        checking = value
    }

    /**
     * The ctl reply's ttl in ms, or null before any reply has been parsed.
     */
    @JvmStatic
    fun loadTtl(): Long? = ttlMillis
}
