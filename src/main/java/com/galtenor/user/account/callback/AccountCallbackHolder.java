/*
 * Keeps one process-wide AccountCallback in a static field; each set replaces the previous one,
 * and the getter returns null until one is set.
 */
package com.galtenor.user.account.callback;

public class AccountCallbackHolder {
    private static AccountCallback mAccountCallback;

    public static void setAccountCallback(AccountCallback accountCallback) {
        mAccountCallback = accountCallback;
    }

    public static AccountCallback getAccountCallback(){
        return mAccountCallback;
    }
}
