/*
 * Gson type token for an ArrayList of Coupon, used by saveCoupons.
 */
package app.repository

import com.galtenor.kxqp.ui.data.model.Coupon
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

internal class CouponListTypeToken : TypeToken<ArrayList<Coupon>>()
