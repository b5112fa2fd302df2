/*
 * Keeps a local copy of the user's coupons and counts how often each coupon has been shown. Coupon
 * lists fetched or received from the server are merged into, or pruned against, a JSON list. That
 * list sits in a preferences file named SP_COUPON plus the user id. Show counts, today's counts,
 * the current day string and the last show time live in the plain SP_COUPON file. recordShown
 * writes the counters that getShownCount, getTodayShownCount and getLastShowTime read, and
 * removeCoupon clears one coupon from both files.
 */
package app.repository

import account.dialog.UserManager
import ad.version.TimestampFormatter
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.data.model.Coupon
import com.galtenor.kxqp.ui.data.model.CouponList
import com.galtenor.kxqp.ui.data.model.ReceiveCoupon
import com.galtenor.kxqp.ui.vip.VipManager

object CouponRepo {

    private const val TAG = "CouponRepo"
    private const val SP_COUPON = "sp_coupon_"
    private const val COUPONS = "coupons"
    private const val TODAY = "today"
    private const val SHOW_TIME = "show_time"

    @JvmStatic
    fun getUserCoupons2(context: Context): CouponList? {
        try {
            // Only a body code of 1 counts as success; the stored list is then pruned against the
            // returned coupons before they are returned. Any other code, a null body or an
            // exception gives null.
            val lastResponse = Api.getAppService().getCoupons().execute()
            val result = lastResponse.body()?.code()
            if (result == 1) {
                val couponList = lastResponse.body()?.data()
                pruneCoupons(context, couponList?.coupons)
                return couponList
            }
        } catch (e: Exception) {
            Log.e(TAG, "getUserCoupons: $e")
        }
        return null
    }

    @JvmStatic
    fun receiveCoupons2(context: Context): ReceiveCoupon? {
        val vipManager = VipManager.getInstance(context)
        val isVip = vipManager.isVip() || vipManager.isPreVip()
        try {
            // The second argument is 1 for VIP or pre-VIP users and 0 otherwise.
            val lastResponse = Api.getAppService().receiveCoupons(1, if (isVip) 1 else 0).execute()
            val result = lastResponse.body()?.code()
            // Codes 1 and 4 both return the body data and merge its coupons into the stored list.
            if (result == 1 || result == 4) {
                val couponList = lastResponse.body()?.data()
                couponList?.let { saveCoupons(context, it.coupons) }
                return couponList
            }
        } catch (e: Exception) {
            Log.e(TAG, "receiveCoupons: $e")
        }
        return null
    }

    fun saveCoupons(context: Context, coupons: List<Coupon>?) {
        if (coupons.isNullOrEmpty()) {
            return
        }

        val sp = context.getSharedPreferences(SP_COUPON + UserManager.getUserId(context), Context.MODE_PRIVATE)
        val couponsJson = sp.getString(COUPONS, null)
        // With no stored list, or an empty one, the incoming coupons are saved as they are, used
        // ones included.
        if (!couponsJson.isNullOrBlank()) {
            val history = GsonUtils.getGson().fromJson<List<Coupon>>(couponsJson, CouponListTypeToken().type)
            if (!history.isNullOrEmpty()) {
                val mergeCoupons = ArrayList<Coupon>()

                // Example: stored [A, B], incoming [B used, C unused, A unused] gives removeIdSet
                // {B} and new [C], since A is already stored; the saved result is [C, A].
                val oldSet = HashSet<Any>()
                for (element in history) {
                    oldSet.add(element.id)
                }
                // used coupons already stored are dropped, new unused ones are added
                val removeIdSet = HashSet<Any>()
                for (coupon in coupons) {
                    if (coupon.isUsed()) {
                        if (oldSet.contains(coupon.id)) {
                            removeIdSet.add(coupon.id)
                        }
                    }
                    // A coupon that reports neither used nor unused is ignored.
                    if (coupon.isUnused()) {
                        if (!oldSet.contains(coupon.id)) {
                            mergeCoupons.add(coupon)
                        }
                    }
                }
                // Kept history entries go after the newly added coupons.
                if (removeIdSet.isNotEmpty()) {
                    for (coupon in history) {
                        if (!removeIdSet.contains(coupon.id)) {
                            mergeCoupons.add(coupon)
                        }
                    }
                } else {
                    mergeCoupons.addAll(history)
                }
                sp.edit().putString(COUPONS, GsonUtils.toJson(mergeCoupons)).apply()
                return
            }
        }
        sp.edit().putString(COUPONS, GsonUtils.toJson(coupons)).apply()
    }

    fun pruneCoupons(context: Context, remoteCoupons: List<Coupon>?) {
        val sp = context.getSharedPreferences(SP_COUPON + UserManager.getUserId(context), Context.MODE_PRIVATE)
        val couponsJson = sp.getString(COUPONS, null)
        if (!couponsJson.isNullOrBlank()) {
            val history = GsonUtils.getGson().fromJson<ArrayList<Coupon>>(couponsJson, CouponHistoryTypeToken().type)
            if (!history.isNullOrEmpty()) {
                // An empty or null remote list, or one with no unused coupons below, removes the
                // whole stored list.
                if (remoteCoupons.isNullOrEmpty()) {
                    sp.edit().remove(COUPONS).apply()
                    return
                }
                // keep only stored coupons that are still unused remotely
                val existIdSet = HashSet<Any>()
                // Example: stored [A, B, C] with remote A unused, B used and D unused gives
                // existIdSet {A, D} and a saved list of [A].
                for (coupon in remoteCoupons) {
                    if (coupon.isUnused()) {
                        existIdSet.add(coupon.id)
                    }
                }
                if (existIdSet.isEmpty()) {
                    sp.edit().remove(COUPONS).apply()
                    return
                }

                // Remote coupons that are missing from the stored list are not added here; only
                // saveCoupons adds coupons.
                val pruned = ArrayList<Coupon>()
                for (coupon in history) {
                    if (existIdSet.contains(coupon.id)) {
                        pruned.add(coupon)
                    }
                }
                sp.edit().putString(COUPONS, GsonUtils.toJson(pruned)).apply()
            }
        }
    }

    @JvmStatic
    fun recordShown(context: Context, showed: List<Coupon>?) {
        if (showed.isNullOrEmpty()) {
            return
        }

        // Show counters are kept in the file without the user id, so they are shared by all users
        // on the device.
        val sp = context.getSharedPreferences(SP_COUPON, Context.MODE_PRIVATE)
        val editor = sp.edit()
        val date = TimestampFormatter.formatTimestamp(System.currentTimeMillis())
        // On the first record of a new day, every today_ counter is cleared before counting.
        if (sp.getString(TODAY, "") != date) {
            for (key in sp.all.keys) {
                if (key.startsWith(TODAY + "_")) {
                    editor.remove(key)
                }
            }
        }
        // Both counters read stored values rather than the pending edits, so a coupon listed twice
        // in one call adds only one. getTodayShownCount returns 0 when the stored day differs,
        // which matches the cleared keys.
        for (coupon in showed) {
            val id = coupon.id.toString()
            editor.putInt(id, sp.getInt(id, 0) + 1)
            editor.putInt("$TODAY" + "_" + id, getTodayShownCount(context, coupon) + 1)
        }
        editor.putString(TODAY, date)
        // elapsedRealtime counts from boot, so this value only compares with the same clock.
        editor.putLong(SHOW_TIME, SystemClock.elapsedRealtime())
        editor.apply()
    }

    @JvmStatic
    fun getLastShowTime(context: Context): Long {
        val sp = context.getSharedPreferences(SP_COUPON, Context.MODE_PRIVATE)
        return sp.getLong(SHOW_TIME, 0L)
    }

    @JvmStatic
    fun getTodayShownCount(context: Context, coupon: Coupon): Int {
        val today = TimestampFormatter.formatTimestamp(System.currentTimeMillis())
        val sp = context.getSharedPreferences(SP_COUPON, Context.MODE_PRIVATE)
        val last = sp.getString(TODAY, "")

        // counts from another day no longer apply
        if (today != last) {
            return 0
        }
        return sp.getInt("$TODAY" + "_" + coupon.id, 0)
    }

    @JvmStatic
    fun getCoupons2(context: Context): List<Coupon>? {
        val sp = context.getSharedPreferences(SP_COUPON + UserManager.getUserId(context), Context.MODE_PRIVATE)
        val couponsJson = sp.getString(COUPONS, null)
        if (!couponsJson.isNullOrBlank()) {
            // Parsed with the same token as pruneCoupons; null when nothing is stored.
            return GsonUtils.getGson().fromJson(couponsJson, CouponHistoryTypeToken().type)
        }
        return null
    }

    @JvmStatic
    fun getShownCount(context: Context, coupon: Coupon): Int {
        val sp = context.getSharedPreferences(SP_COUPON, Context.MODE_PRIVATE)
        return sp.getInt(coupon.id.toString(), 0)
    }

    @JvmStatic
    fun removeCoupon(context: Context, coupon: Coupon) {
        val id = coupon.id.toString()
        val sp = context.getSharedPreferences(SP_COUPON, Context.MODE_PRIVATE)
        // Both the total counter and today's counter for this coupon are cleared.
        sp.edit().remove(id).remove("$TODAY" + "_" + id).apply()

        val sp2 = context.getSharedPreferences(SP_COUPON + UserManager.getUserId(context), Context.MODE_PRIVATE)
        val couponsJson = sp2.getString(COUPONS, null)
        if (couponsJson.isNullOrBlank()) {
            return
        }
        val history = GsonUtils.getGson().fromJson<ArrayList<Coupon>>(couponsJson, CouponHistoryTypeToken().type)
        if (history.isNullOrEmpty()) {
            return
        }
        // Only the first entry with a matching id is removed. The method returns at once, so
        // iteration does not continue over the changed list.
        history.forEachIndexed { index, couponItem ->
            if (coupon.id == couponItem.id) {
                history.removeAt(index)
                sp2.edit().putString(COUPONS, GsonUtils.toJson(history)).apply()
                return
            }
        }
    }

}
