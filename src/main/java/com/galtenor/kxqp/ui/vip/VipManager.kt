package com.galtenor.kxqp.ui.vip

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.ui.data.model.PreVipBean
import vip.VipInfo

/**
 * 会员状态的读写逻辑在本地库中实现
 */
class VipManager private constructor(context: Context) {

    /**
     * Only written inside this class by the native methods declared below; the Kotlin code never
     * touches it.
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
     * Every external function here runs in a native library through JNI, and calling one before
     * that library is loaded throws UnsatisfiedLinkError.
     */
    private external fun calculateRemainDays(currentTimeStamp: Long, requestTimeStamp: Long): Int

    private external fun setLastHighSpeedExpireTimeStamp(time: Long)

    external fun getLastHighSpeedExpireTimeStamp(): Long

    external fun isVip(): Boolean

    external fun isExclusive(): Boolean

    external fun getExclusiveRemainDays(): Int

    external fun getExclusiveExpireDate(): String

    external fun isHighSpeed(): Boolean

    external fun getHighSpeedRemainDays(): Int

    external fun getHighSpeedExpireDate(): String

    external fun isPreVip(): Boolean

    external fun isNewDevicePreVip(): Boolean

    /**
     * Timestamps are passed straight to native code; the Kotlin side checks no units or ranges.
     */
    external fun setVipState(
        currentTimeStamp: Long,
        isHighSpeed: Boolean,
        expireTimeStamp: Long,
        isExclusive: Boolean,
        exclusiveExpireTimeStamp: Long,
    )

    private external fun postVipState(
        currentTimeStamp: Long,
        isHighSpeed: Boolean,
        highSpeedRemainDays: Int,
        highSpeedExpireTimeStamp: Long,
        isExclusive: Boolean,
        exclusiveRemainDays: Int,
        exclusiveExpireTimeStamp: Long,
    )

    private external fun postNoneVipState()

    private external fun getSavedVipState()

    private external fun assumeVipState()

    external fun refreshVipState()

    external fun getVipStateLiveData(): MutableLiveData<VipInfo>

    external fun getPreVipStateLiveData(): MutableLiveData<PreVipBean>

    external fun postPreVipBean(bean: PreVipBean)

    external fun isRewardAdVip(packageName: String): Boolean

    external fun setRewardAdVip(packageName: String, isVip: Boolean)

    external fun getVipPurchaseSuccess(): Boolean

    external fun setVipPurchaseSuccess(success: Boolean)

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
