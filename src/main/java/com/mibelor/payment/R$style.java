/*
 * Holds the integer resource id of the TransActivity style.
 */
package com.mibelor.payment;

public final class R$style {
    public static final int TransActivity = 2131821155;
}
