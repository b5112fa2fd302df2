/*
 * Single callback type that code can invoke once a login succeeds.
 */
package com.galtenor.user.account.callback;

public interface AccountCallback {
    void onLoginSuccess();
}
