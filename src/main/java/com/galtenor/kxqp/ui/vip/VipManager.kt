package com.galtenor.kxqp.ui.vip

import android.content.Context
import account.dialog.UserManager
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.data.model.PreVipBean
import vip.VipInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 会员状态的读写逻辑在本地库中实现
 */
class VipManager private constructor(context: Context) {

    /**
     * The device's pre-VIP offer, as checkPreVip last posted it.
     */
    private var mPreVipBean: PreVipBean? = null

    /**
     * vip 状态对象
     */
    @Volatile
    private var mVipState: VipInfo? = null

    private var vipPurchaseSuccess = false

    private var vipLiveState = MutableLiveData<VipInfo>()

    private var mContext: Context

    /*
    在内存中存储的激励广告加速的状态
    key：游戏包名
    value：激励广告加速状态，true有效，false无效
     */
    private val mRewardAdVipMap: HashMap<String, Boolean>

    private var preVipLiveState = MutableLiveData<PreVipBean>()

    /**
     * The state is read from the user's VIP data: setVipState takes the server's answer, and
     * refreshVipState posts what was saved for the user now logged in.
     */
    private fun calculateRemainDays(currentTimeStamp: Long, requestTimeStamp: Long): Int {
        // Server time stamps are in seconds: whole days from the first to the second, a begun day
        // counting as one; none once the second has passed.
        if (requestTimeStamp <= currentTimeStamp) return 0
        return ((requestTimeStamp - currentTimeStamp + ONE_DAY_SECONDS - 1) / ONE_DAY_SECONDS).toInt()
    }

    private fun setLastHighSpeedExpireTimeStamp(time: Long) {
        saveValue(SP_KEY_LAST_HIGH_SPEED_EXPIRE_TIME_STAMP, time.toString())
    }

    /** In milliseconds, as callers compare it with the clock; 0 when the user never had it. */
    fun getLastHighSpeedExpireTimeStamp(): Long = savedValue(SP_KEY_LAST_HIGH_SPEED_EXPIRE_TIME_STAMP).toLongOrNull() ?: 0L

    fun isVip(): Boolean = isHighSpeed() || isExclusive()

    fun isExclusive(): Boolean = currentState().let { it.exclusive && it.remainDays > 0 }

    fun getExclusiveRemainDays(): Int = if (isExclusive()) currentState().remainDays else 0

    fun getExclusiveExpireDate(): String = formatDate(currentState().expireTime)

    fun isHighSpeed(): Boolean = currentState().vipDays > 0

    fun getHighSpeedRemainDays(): Int = currentState().vipDays

    fun getHighSpeedExpireDate(): String = formatDate(currentState().highSpeedExpireTime)

    fun isPreVip(): Boolean = mPreVipBean?.isPreVip() == true

    /** A new device that was given pre-VIP days (AppAttributionHelper saves them). */
    fun isNewDevicePreVip(): Boolean =
        SpUtils.getInstance(mContext, "sp_vip_related").getInt("SP_KEY_PRE_VIP_DAYS_ON_NEW_DEVICE", 0) > 0

    /**
     * Time stamps are the server's, in seconds.
     */
    fun setVipState(
        currentTimeStamp: Long,
        isHighSpeed: Boolean,
        expireTimeStamp: Long,
        isExclusive: Boolean,
        exclusiveExpireTimeStamp: Long,
    ) {
        saveValue(SP_KEY_SERVER_TIME_STAMP, currentTimeStamp.toString())
        saveValue(SP_KEY_IS_HIGH_SPEED, isHighSpeed.toString())
        saveValue(SP_KEY_HIGH_SPEED_EXPIRE_TIME_STAMP, expireTimeStamp.toString())
        saveValue(SP_KEY_IS_EXCLUSIVE, isExclusive.toString())
        saveValue(SP_KEY_EXCLUSIVE_EXPIRE_TIME_STAMP, exclusiveExpireTimeStamp.toString())
        // The last expiry stays after the VIP ends: the expired prompt compares it.
        if (expireTimeStamp > 0) setLastHighSpeedExpireTimeStamp(expireTimeStamp * 1000)
        postVipState(
            currentTimeStamp,
            isHighSpeed, calculateRemainDays(currentTimeStamp, expireTimeStamp), expireTimeStamp,
            isExclusive, calculateRemainDays(currentTimeStamp, exclusiveExpireTimeStamp), exclusiveExpireTimeStamp,
        )
    }

    private fun postVipState(
        currentTimeStamp: Long,
        isHighSpeed: Boolean,
        highSpeedRemainDays: Int,
        highSpeedExpireTimeStamp: Long,
        isExclusive: Boolean,
        exclusiveRemainDays: Int,
        exclusiveExpireTimeStamp: Long,
    ) {
        // A tier counts only while days of it remain, whatever the flag says.
        val state = VipInfo(
            timestamp = currentTimeStamp,
            preVip = isPreVip(),
            vipDays = if (isHighSpeed) highSpeedRemainDays else 0,
            expireTime = exclusiveExpireTimeStamp,
            exclusive = isExclusive && exclusiveRemainDays > 0,
            remainDays = exclusiveRemainDays,
            highSpeedExpireTime = highSpeedExpireTimeStamp,
        )
        mVipState = state
        vipLiveState.postValue(state)
    }

    private fun postNoneVipState() {
        val state = VipInfo(timestamp = System.currentTimeMillis() / 1000, preVip = isPreVip())
        mVipState = state
        vipLiveState.postValue(state)
    }

    /** Reads the state last saved for the user now logged in into mVipState. */
    private fun getSavedVipState() {
        mVipState = VipInfo(
            timestamp = savedValue(SP_KEY_SERVER_TIME_STAMP).toLongOrNull() ?: 0L,
            vipDays = if (savedValue(SP_KEY_IS_HIGH_SPEED).toBoolean()) 1 else 0,
            highSpeedExpireTime = savedValue(SP_KEY_HIGH_SPEED_EXPIRE_TIME_STAMP).toLongOrNull() ?: 0L,
            exclusive = savedValue(SP_KEY_IS_EXCLUSIVE).toBoolean(),
            expireTime = savedValue(SP_KEY_EXCLUSIVE_EXPIRE_TIME_STAMP).toLongOrNull() ?: 0L,
        )
    }

    /**
     * Until the server answers again, the saved state is assumed, counted from now: the later of
     * the saved server time and the device clock, so a clock set back gives no days.
     */
    private fun assumeVipState() {
        val saved = mVipState
        if (saved == null || saved.timestamp == 0L) {
            postNoneVipState()
            return
        }
        val now = maxOf(saved.timestamp, System.currentTimeMillis() / 1000)
        postVipState(
            now,
            saved.vipDays > 0, calculateRemainDays(now, saved.highSpeedExpireTime), saved.highSpeedExpireTime,
            saved.exclusive, calculateRemainDays(now, saved.expireTime), saved.expireTime,
        )
    }

    /** Posts the state of the user now logged in (none when logged out), from what was saved. */
    fun refreshVipState() {
        if (!UserManager.isLoggedIn(mContext)) {
            postNoneVipState()
            return
        }
        getSavedVipState()
        assumeVipState()
    }

    fun getVipStateLiveData(): MutableLiveData<VipInfo> = vipLiveState

    fun getPreVipStateLiveData(): MutableLiveData<PreVipBean> = preVipLiveState

    fun postPreVipBean(bean: PreVipBean) {
        mPreVipBean = bean
        mVipState?.preVip = bean.isPreVip()
        preVipLiveState.postValue(bean)
    }

    fun isRewardAdVip(packageName: String): Boolean = mRewardAdVipMap[packageName] == true

    fun setRewardAdVip(packageName: String, isVip: Boolean) {
        mRewardAdVipMap[packageName] = isVip
    }

    fun getVipPurchaseSuccess(): Boolean = vipPurchaseSuccess

    fun setVipPurchaseSuccess(success: Boolean) {
        vipPurchaseSuccess = success
    }

    private fun currentState(): VipInfo = mVipState ?: run { refreshVipState(); mVipState!! }

    /** Values are kept per user, encrypted, in "sp_vip_related" (vip.reportVipInfo reads them there). */
    private fun saveValue(key: String, value: String) = SpUtils.setStringSPValueWithAesEncripty(
        SpUtils.getInstance(mContext, "sp_vip_related").sp, key + UserManager.getUserId(mContext), value)

    private fun savedValue(key: String): String = SpUtils.getStringSPValueWithAesDecript(
        SpUtils.getInstance(mContext, "sp_vip_related").sp, key + UserManager.getUserId(mContext), "")

    private fun formatDate(seconds: Long): String =
        if (seconds <= 0) "" else SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(seconds * 1000))

    init {
        // Keeping the application context means this process-wide singleton holds no Activity. The
        // passed context is used only when applicationContext is null.
        mContext = if (context.applicationContext != null) {
            context.applicationContext
        } else {
            context
        }
        // A plain HashMap has no locking, so concurrent reward-ad updates must be serialised by
        // callers.
        mRewardAdVipMap = HashMap()
    }

    companion object {

        const val TAG = "VipManager"

        private const val SP_KEY_SERVER_TIME_STAMP = "sp_key_server_time_stamp_"

        /**
         * 是否有高速线路权限
         */
        const val SP_KEY_IS_HIGH_SPEED = "sp_key_is_high_speed_"

        private const val SP_KEY_HIGH_SPEED_EXPIRE_TIME_STAMP = "sp_key_high_speed_expire_time_stamp_"

        /**
         * 上一次高速线路会员过期时间
         */
        const val SP_KEY_LAST_HIGH_SPEED_EXPIRE_TIME_STAMP = "sp_key_last_high_speed_expire_time_stamp_"

        /**
         * 是否有极速线路权限
         */
        const val SP_KEY_IS_EXCLUSIVE = "sp_key_is_exclusive_"

        private const val SP_KEY_EXCLUSIVE_EXPIRE_TIME_STAMP = "sp_key_exclusive_expire_time_stamp_"

        /**
         * 24 * 60 * 60 = 86400.
         */
        const val ONE_DAY_SECONDS = 24 * 60 * 60

        /**
         * 无等级
         */
        const val LINE_GRADE_NONE = 0

        /**
         * 普通
         */
        const val LINE_GRADE_NORMAL = 1

        /**
         * 高速
         */
        const val LINE_GRADE_HIGH_SPEED = 2

        /**
         * 极速
         */
        const val LINE_GRADE_EXCLUSIVE = 3

        /**
         * Volatile makes the instance written inside the lock visible to the unlocked first check
         * in getInstance.
         */
        @Volatile private var INSTANCE: VipManager? = null

        /**
         * This always builds a new object that is never stored in INSTANCE, so its state is
         * separate from the singleton's.
         */
        fun newInstance(context: Context) = VipManager(context)

        /**
         * Double-checked locking. Only the first caller's context builds the instance; contexts
         * passed later are ignored.
         */
        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: newInstance(context).also { INSTANCE = it }
            }
    }
}
