/*
 * Gson type token for an ArrayList of Coupon, used when reading stored coupons.
 */
package app.repository

import com.galtenor.kxqp.ui.data.model.Coupon
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

internal class CouponHistoryTypeToken : TypeToken<ArrayList<Coupon>>()
