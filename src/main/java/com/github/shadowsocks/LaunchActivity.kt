/*
 * A base activity that reads acceleration settings from its launching intent, merges the target
 * package into the stored list of proxied apps, and then starts and binds to the acceleration VPN
 * service. Control runs from startVpnIfNeeded to startVpnByIntent and then to startVpn2. startVpn2
 * either opens the system VPN consent screen with request code 1, whose answer comes back through
 * onActivityResult, or starts the service at once. onCreate must run first, because it is the only
 * place that assigns config_url_key and targetPackage. Subclasses react through open hooks such as
 * onBeforeStartVpn, onVpnStarted, onVpnDenied and onVpnSkipped.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.aidl.VpnRevokeMsg
import org.json.JSONArray
import preference.PreferenceChangeListener
import proxy.AccelerationManager
import proxy.ProxyAppManager
import datastore.BaseDataStore

open class LaunchActivity: AppCompatActivity(), ShadowsocksConnection.Callback, PreferenceChangeListener {
    private val TAG = "LaunchActivity"
    lateinit var config_url_key:String
    var targetPackage:String = ""
        private set
    var canSpeed:Int = 1
        private set
    private var remove = false //true,计费分身
    private var disconnection = false
    private var startOnLaunch = true

    /**
     * startVpn2 connects this after starting the service, and onDestroy disconnects it.
     */
    private val connection = ShadowsocksConnection(listenForDeath = true)

    /**
     * startVpnByIntent copies config_url_key here just before calling startVpn2, which passes it
     * on to AccelerationManager.startService.
     */
    private var data:String = ""
    override fun onServiceConnected(service: IShadowsocksService) {

        Log.d(TAG, "onServiceConnected \t ${service.profileName}\t${service.state}\t")
    }

    override fun onPreferenceChanged(store: BaseDataStore, key: String) {

    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        Log.d(TAG, "stateChanged:$state\t$profileName\t\$$msg")
    }

    override fun trafficPersisted(profileId: Long) {
        super.trafficPersisted(profileId)
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        super.trafficUpdated(profileId, stats)
        Log.d(TAG, "$profileId\t${stats.txRate}\t${stats.rxRate}\t${stats.txTotal}\t${stats.rxTotal}")
    }

    override fun onVpnRevoked(msg: VpnRevokeMsg?) {
        super.onVpnRevoked(msg)
    }

    override fun onServiceDisconnected() {
        super.onServiceDisconnected()
    }

    override fun onBinderDied() {
        super.onBinderDied()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.v(ProxyAppManager.TAG, "onActivityResult $requestCode\t$resultCode")
        // Request code 1 is the one startVpn2 uses for the consent screen. On approval startVpn2
        // runs again, and this time prepare normally returns null, so the service starts.
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) {
                startVpn2()
            } else {
                onVpnDenied()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    open fun restartService() {
        val accelerationManager = AccelerationManager
        accelerationManager.startService("", targetPackage, isVvip = false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // config_url_key is lateinit and is assigned only inside this branch, so startVpnByIntent
        // would fail reading it if this branch did not run.
        if (intent != null) {
            config_url_key = intent.getStringExtra("CONFIG_URL_KEY") ?: ""
            targetPackage = intent.getStringExtra("PROXY_APPS") ?: ""; //Proxy 要加速的包名
            canSpeed = intent.getIntExtra("CAN_SPEED", 1); //加速金币是否足够
            remove = intent.getBooleanExtra("remove", false); //计费分身标识
            disconnection = intent.getBooleanExtra("disconnection", false); // true 终断加速
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        connection.disconnect(this)
    }

    open fun onBeforeStartVpn() {}

    open fun removePackage(pkg:String) {
    }

    open fun onVpnStarted() {
    }

    fun startVpn2() {
        // prepare returns an Intent while the user has not yet granted VPN consent. A null result
        // means consent already exists and the service can start now.
        val intent: Intent? = VpnService.prepare(this)
        if (intent != null) {
            startActivityForResult(intent, 1)
        } else {
            val accelerationManager = AccelerationManager
            accelerationManager.reset()
            Log.v(TAG, "mock: remove=$remove,targetPkg=$targetPackage,data=${this.data}")
            if (remove) {
               removePackage(targetPackage)
            }
            ProxyAppManager.saveLastLaunchGame(this,targetPackage)
            // A billing clone (remove true) passes false as the third argument. canSpeed 0,
            // meaning not enough coins according to the field comment, makes the fourth argument
            // true.
            accelerationManager.startService(data,targetPackage, !remove,canSpeed == 0)
            connection.connect(this,this)
            onVpnStarted()
        }
    }


    open fun launchTargetApp() {
        try {
            val intent = packageManager.getLaunchIntentForPackage(targetPackage)
            startActivity(intent)
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }
    open fun onVpnDenied() {
    }

    open fun onVpnSkipped() {}
    fun startVpnIfNeeded() {
        if (!startOnLaunch) return
        if (!startVpnByIntent()) {
            onVpnSkipped()
        }
    }

    /**
     * @return true: start vpn onActivityResult callback，false not start via intent
     */

    fun startVpnByIntent(): Boolean {
        // With no config key, false is returned, so startVpnIfNeeded calls onVpnSkipped.
        if (TextUtils.isEmpty(config_url_key)) return false

        // A disconnect request stops the service and returns false, which also makes
        // startVpnIfNeeded call onVpnSkipped.
        if (disconnection) {
            //断开链接
            val accelerationManager = AccelerationManager
            accelerationManager.stopService()
            return false
        }

        onBeforeStartVpn()
        val started = !TextUtils.isEmpty(config_url_key) && !TextUtils.isEmpty(targetPackage)
        Log.v(TAG, "${started}")
        if (!started) {
            return false
        }

        try {
           //合并本地加速和传入的加速
           val origin = JSONArray(ProxyAppManager.getProxyAppsJson(this));
           val result = JSONArray()
           // The set removes duplicates so that the target comes first and each stored package
           // appears once. For example, target "a" with stored ["b","a"] gives ["a","b"].
           val set = HashSet<String>()
           if (!set.contains(targetPackage)) {
               set.add(targetPackage)
               // When remove is true, nothing is put into result. An empty array is then saved,
               // and the branch below stops the service instead of starting the VPN.
               if (!remove) {
                   result.put(targetPackage)
               }
           }
           val length = origin.length()
           for (i in 0..<length) {
               val pkgName = origin.optString(i)
               if (pkgName != null && !set.contains(pkgName)) {
                   set.add(pkgName)
                   if (!remove) {
                       result.put(pkgName)
                   }
               }
           }
           Log.d(TAG, "startVpnByIntent: apps $result")
           ProxyAppManager.saveProxyAppsJson(this,result)
           // Both branches return true, because the start or the skip has already been handled
           // here.
           if (result.length() > 0) {
               data = config_url_key
               startVpn2()
           } else {
               AccelerationManager.stopService()
               onVpnSkipped()
           }
           return true
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return false
    }
}
