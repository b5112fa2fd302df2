/*
 * Holds process-wide coupon state as LiveData. receiveCoupons runs on the IO dispatcher: it asks
 * CouponRepo to receive coupons, then always fetches the user's coupons and recomputes which
 * coupons may be alerted. A failed receive or fetch registers a RetryOnActiveHelper whose callback
 * calls receiveCoupons again, and a later success unregisters that helper. removeCoupon edits the
 * cached user list in place and reposts it.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.repository.CouponRepo
import com.galtenor.kxqp.ui.data.model.Coupon
import com.galtenor.kxqp.util.RetryOnActiveHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
object CouponManager {

    /**
     * Written only by updateAlertCoupons, which posts null when the repository returns null or an
     * empty list.
     */
    private val availableCoupons = MutableLiveData<List<Coupon>>()

    /**
     * Posted in fetchUserCoupons but not exposed by any getter here.
     */
    private val couponCount = MutableLiveData<Int>()

    private val userCoupons = MutableLiveData<ArrayList<Coupon>>()

    /**
     * Each helper is created lazily once and then reused, so later failures re-register the same
     * instance.
     */
    private var couponHelper: RetryOnActiveHelper? = null
    private var alternateHelper: RetryOnActiveHelper? = null

    private val entranceVisible = MutableLiveData<Boolean>()

    @JvmStatic
    fun getEntranceVisible(): LiveData<Boolean> {
        return entranceVisible
    }

    @JvmStatic
    fun getAvailableCoupons(): LiveData<List<Coupon>> {
        return availableCoupons
    }

    @JvmStatic
    fun getUserCoupons(): LiveData<ArrayList<Coupon>> {
        return userCoupons
    }

    private fun updateAlertCoupons(context: Context) {
        val coupons = CouponRepo.getCoupons2(context)
        if (coupons.isNullOrEmpty()) {
            availableCoupons.postValue(null)
            return
        }
        val now = SystemClock.elapsedRealtime()
        val lastTime = CouponRepo.getLastShowTime(context)
        val result = arrayListOf<Coupon>()
        // A coupon is kept only if all four checks pass. For example, with alertIntervalTime 60,
        // at least 60000 ms must have passed since the stored last show time. With alertNum 2, a
        // coupon already shown twice today is dropped.
        coupons.forEach { c ->
            //可用
            if (c.isAvailable()
                && now - lastTime >= c.alertIntervalTime * 1000
                && CouponRepo.getShownCount(context, c) < c.alertMaxNum
                && CouponRepo.getTodayShownCount(context, c) < c.alertNum) {
                result.add(c)
            }
        }
        availableCoupons.postValue(result)
    }

    @JvmStatic
    fun receiveCoupons(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = CouponRepo.receiveCoupons2(context)
            if (result != null) {
                //获取成功，解注册
                unregisterAlternateHelper()
                entranceVisible.postValue(result.showCouponEntrance())
            } else {
                //获取失败，注册
                registerAlternateHelper(context)
            }
            // Runs whether or not the receive succeeded, so cached user coupons and alerts are
            // refreshed either way.
            fetchUserCoupons(context)
            updateAlertCoupons(context)
        }
    }

    @JvmStatic
    suspend fun fetchUserCoupons(context: Context) {
        withContext(Dispatchers.IO) {
            val result = CouponRepo.getUserCoupons2(context)
            if (result == null) {
                registerCouponHelper(context)
                return@withContext
            }

            unregisterCouponHelper()
            couponCount.postValue(result.count)
            userCoupons.postValue(result.coupons)
            // An empty or null list leaves entranceVisible unchanged; this method never sets it to
            // false.
            if (!result.coupons.isNullOrEmpty()) {
                entranceVisible.postValue(true)
            }
        }
    }

    /**
     * 移除优惠券
     */
    @JvmStatic
    fun removeCoupon(context: Context, coupon: Coupon) {
        CouponRepo.removeCoupon(context, coupon)
        // If no list has been posted yet, only the repository removal happens. Only the first
        // coupon with a matching id is removed, from the same ArrayList instance observers already
        // hold.
        val list = userCoupons.value ?: return
        for (i in list.indices) {
            if (list[i].id == coupon.id) {
                list.removeAt(i)
                userCoupons.postValue(list)
                break
            }
        }
    }

    /**
     * 保存优惠券
     */
    @JvmStatic
    fun saveCoupons(context: Context, coupons: List<Coupon>?) {
        CouponRepo.saveCoupons(context, coupons)
    }

    private suspend fun registerCouponHelper(context: Context) {
        if (couponHelper == null) {
            couponHelper = RetryOnActiveHelper(context) set@{
                receiveCoupons(context)
            }
        }
        // register is called on every failure, including when the helper already existed.
        couponHelper?.register()
    }

    private suspend fun registerAlternateHelper(context: Context) {
        if (alternateHelper == null) {
            alternateHelper = RetryOnActiveHelper(context) set@{
                receiveCoupons(context)
            }
        }
        alternateHelper?.register()
    }

    private suspend fun unregisterCouponHelper() {
        couponHelper?.unregister()
    }

    private suspend fun unregisterAlternateHelper() {
        alternateHelper?.unregister()
    }
}
