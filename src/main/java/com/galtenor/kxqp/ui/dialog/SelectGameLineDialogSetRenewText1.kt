/*
 * Defines a private mutable property reference to the dialog's tv_renew view, bound to one
 * instance. get and set go through the receiver, and name, owner and JVM getter signature identify
 * the property for Kotlin reflection.
 */
package com.galtenor.kxqp.ui.dialog

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * tv_renew 的属性引用
 */

private class RenewTextRef(dialog: SelectGameLineDialog): MutablePropertyReference0(dialog) {
    override fun get(): Any? {
        return ( receiver as SelectGameLineDialog).tv_renew
    }

    override val name: String
        get() = "tv_renew"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SelectGameLineDialog::class.java)
    }

    override fun getSignature(): String {
        return "getTv_renew()Landroid/widget/TextView;"
    }

    /**
     * Any value that is not a TextView fails the cast with ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as SelectGameLineDialog).tv_renew = value as TextView
    }
}
