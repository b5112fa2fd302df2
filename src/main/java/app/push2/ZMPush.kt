/*
 * Chooses and initializes push providers for notification messages, pass-through messages, or
 * both, keyed by each provider's platform name. register hands the work to an IO coroutine. That
 * coroutine fills the provider map with defaults if it is still empty, then picks providers by
 * Sentinel mode, initializes them and stores them in notificationPlatform and passThroughPlatform.
 * localizeBrand and currentBrand read notificationPlatform, so they give null until a registration
 * has stored one.
 */
package app.push2

import android.content.Context
import android.util.Log
import app.push3.HmsPushRegistrar
import common.ProcessUtils
import common.PushCallback
import common.PushDispatcher
import common.PushPlatform
import common.PushChannel
import common.Sentinel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import push.honor.HonorPushProvider
import push.oppo.OppoPushProvider
import push.provider.XiaomiPushProvider
import push.vivo.VivoPushProvider

object ZMPush {
    /**
     * Keyed by getPlatform(), and the first provider per name is kept. HashMap iteration order is
     * not insertion order, so when several providers qualify, the choice follows hash order.
     */
    private val platformProviders = HashMap<String?, PushChannel>()

    /**
     * Both fields are written only by registerInner on the IO coroutine; in Absent mode they may
     * hold the same provider.
     */
    private var passThroughPlatform: PushChannel? = null
    private var notificationPlatform: PushChannel? = null

    @JvmStatic
    fun currentBrand(): String? {
        return ZMPush.localizeBrand()
    }

    /**
     * 推送平台名称进行本地化，小米、华为、荣耀转换为中文名称
     *
     * @param platformName 平台名称，为空时使用通知栏推送平台的名称
     * @return 平台名称
     */
    @JvmStatic
    fun localizeBrand(platformName: String? = null): String? {
        var localName = platformName
        if (localName == null || localName.isBlank()) {
            localName = notificationPlatform?.getPlatform()
        }
        // A blank or null name (no argument and no notification platform stored yet) is returned
        // as is.
        if (localName == null || localName.isBlank()) {
            return localName
        }
        // Only these three names are translated, so "huawei" becomes 华为 while names such as "oppo"
        // come back unchanged.
        if (localName == "xiaomi") {
            localName = "小米"
        } else if (localName == "huawei") {
            localName = "华为"
        } else if (localName == "honor") {
            localName = "荣耀"
        }
        return localName
    }

    @JvmStatic
    fun register(context: Context, type: Sentinel = Sentinel.Empty) {
        // Returns at once; registration runs later on an IO thread, with forcePlatform and
        // msgPlatform left at their default of "".
        GlobalScope.launch(Dispatchers.IO) {
            registerInner(context, type)
        }
    }

    @JvmStatic
    private suspend fun registerInner(
        context: Context,
        filter: Sentinel = Sentinel.Empty,
        forcePlatform: String = "",
        msgPlatform: String = "",
    ) {
        // Non-main processes return before touching the provider map or either platform field.
        if (!ProcessUtils.isMainProcess(context)) {
            Log.e("ZMPush", "只允许在主进程初始化")
            return
        }
        // Defaults are added only when the map is empty, so a provider added earlier through
        // addPlatformProvider means none of the defaults are registered.
        registerDefaultPlatforms()
        // 只注册通知栏
        if (filter == Sentinel.Empty) {
            val platform: PushChannel? = findNotificationPlatform(context, forcePlatform)
            // Failure here is reported to PushDispatcher as a 不支持 platform, unlike the
            // pass-through-only branch, which only logs.
            if (platform == null || !platform.isAvailable(context)) {
                val pushPlatform = PushPlatform("不支持", null, null, "0")
                PushDispatcher.onPlatformRegistered(context, pushPlatform)
                Log.e("ZMPush", "notification no support push sdk $filter")
                return
            }
            platform.initialize(context, filter)
            notificationPlatform = platform
        } else if (filter == Sentinel.Blank) {
            Log.e("ZMPush", "register: 只注册监听透传消息，是需要服务端控制消息下发的，请明确需求！！！")
            val platform = findPassThroughPlatform(context, msgPlatform)
            if (platform == null || !platform.isSupported(context)) {
                Log.e("ZMPush", "passThrough no support push sdk $filter")
                return
            }
            platform.initialize(context, filter)
            passThroughPlatform = platform
        } else if (filter == Sentinel.Absent) { // 通知栏和透传消息都注册
            val platform = findNotificationPlatform(context, forcePlatform)
            if (platform == null || !platform.isAvailable(context)) {
                val pushPlatform = PushPlatform("不支持", null, null, "0")
                PushDispatcher.onPlatformRegistered(context, pushPlatform)
                Log.e("ZMPush", "notification no support push sdk $filter")
                return
            }
            platform.initialize(context, filter)
            notificationPlatform = platform
            // If the notification provider also passes isSupported, it serves both roles and is
            // initialized once.
            var passThrough: PushChannel? = platform
            // 通知栏平台不支持透传时，另找一个支持透传的平台
            if (!platform.isSupported(context)) {
                val platformProvider = findPassThroughPlatform(context, msgPlatform)
                // Returning here leaves notificationPlatform set but passThroughPlatform
                // unchanged.
                if (platformProvider == null || !platformProvider.isSupported(context)) {
                    Log.e("ZMPush", "passThrough no support push sdk $filter")
                    return
                }
                passThrough = platformProvider
                // A second provider is initialized with the same filter, so two platforms may both
                // deliver notification messages.
                platformProvider.initialize(context, filter)
                Log.e(
                    "ZMPush",
                    "register: 通知栏与透传使用的不是同一个推送平台，请注意重复接收通知栏消息问题。需要服务端过滤，避免两个平台同时推送通知栏消息。"
                )
            }
            passThroughPlatform = passThrough
        }

        Log.e("ZMPush", "register: $notificationPlatform-$passThroughPlatform")
    }

    @JvmStatic
    fun init(callback: PushCallback): ZMPush {
        // Returns ZMPush so init can be chained with register.
        PushDispatcher.setCallback(callback)
        return this
    }

    /**
     * 添加推送平台实现，已存在同名平台时忽略
     *
     * @param platformProvider 推送平台实现
     */
    fun addPlatformProvider(platformProvider: PushChannel?) {
        if (platformProvider == null) {
            Log.e("ZMPush", "addPlatformProvider: provider is null")
            return
        }
        // Duplicate names are ignored silently, so the first provider registered for a name stays.
        val platform = platformProvider.getPlatform()
        if (platformProviders.containsKey(platform)) {
            return
        }
        platformProviders.put(platform, platformProvider)
    }

    private fun findNotificationPlatform(context: Context, forcePlatform: String?): PushChannel? {
        // The loop skips forcePlatform, so the named platform is chosen only when no other
        // provider is available. The fallback lookup is not checked here, so callers test the
        // result again.
        for (platform in platformProviders.keys) {
            if (platform != forcePlatform) { // 优先使用其他可用的平台
                val platformProvider = platformProviders[platform]
                if (platformProvider != null && platformProvider.isAvailable(context)) {
                    return platformProvider
                }
            }
        }
        // 如果都没有，则使用指定平台
        return platformProviders[forcePlatform]
    }

    private fun findPassThroughPlatform(context: Context, forcePlatform: String?): PushChannel? {
        // Same search as findNotificationPlatform, but tested with isSupported, the check
        // registerInner uses for pass-through.
        for (platform in platformProviders.keys) {
            if (platform != forcePlatform) {
                val platformProvider = platformProviders[platform]
                if (platformProvider != null && platformProvider.isSupported(context)) {
                    return platformProvider
                }
            }
        }
        return platformProviders[forcePlatform]
    }

    // 注册默认的推送平台
    private fun registerDefaultPlatforms() {
        if (!platformProviders.isEmpty()) {
            return
        }
        addPlatformProvider(XiaomiPushProvider())
        addPlatformProvider(HmsPushRegistrar())
        addPlatformProvider(HonorPushProvider())
        addPlatformProvider(OppoPushProvider());
        addPlatformProvider(VivoPushProvider());
    }
}
