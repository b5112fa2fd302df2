/*
 * Holds the integer resource id of the activity_payment_web layout.
 */
package com.mibelor.payment;

public final class R$layout {
    public static final int activity_payment_web = 2131492936;
}
