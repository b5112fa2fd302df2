/*
 * Stand-in for the vivo push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.vivo.push.model;

/** The app's answer to an arriving notification: whether to show it. */
public class NotifyArriveCallbackByUser {
    private final boolean intercept;

    public NotifyArriveCallbackByUser(boolean intercept) {
        this.intercept = intercept;
    }

    public boolean isIntercept() {
        return intercept;
    }
}
