/*
 * Common Parcelable base for order beans such as AliOrderBean; subclasses supply the parcelling.
 */
package com.galtenor.kxqp.pay.bean

import android.os.Parcelable

abstract class OrderBean : Parcelable {
}
