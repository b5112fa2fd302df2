/*
 * Holds the integer resource id of the webView view.
 */
package com.mibelor.payment;

public final class R$id {
    public static final int webView = 2131298833;
}
