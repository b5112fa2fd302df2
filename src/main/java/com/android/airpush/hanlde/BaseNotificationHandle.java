/*
 * Base of a singly linked handler chain. Each link runs its own handleForNotification and then
 * hands the same context to its next link. So one notification call on the head reaches every
 * following link in order.
 */
package com.android.airpush.hanlde;

import android.content.Context;
import android.util.Log;

import com.android.airpush.hanlde.callBack.PushCallBack;

public abstract class BaseNotificationHandle<T extends PushCallBack> {
    public static final String TAG = "BaseNotificationHandle";
    public static final String TAG_FATAL = "FATAL EXCEPTION";
    protected T mCallBack;
    BaseNotificationHandle next;
    /**
     * Set when another handler adopts this one as its next link, so that attaching it a second
     * time can be logged.
     */
    public boolean isAtted = false;


    public BaseNotificationHandle() {
    }

    public BaseNotificationHandle(BaseNotificationHandle next) {
        setNext(next);
    }

    public BaseNotificationHandle getNext() {
        return next;
    }

    /**
     * Passing this leaves the current next in place. Attaching a handler that is already attached
     * only logs an error and still links it. The return value is the resulting next link, so calls
     * can be chained down the list.
     */
    public BaseNotificationHandle setNext(BaseNotificationHandle next) {
        if (next != this) this.next = next;
        if (this.next != null) {
            if (this.next.isAtted) {
                Log.e(TAG_FATAL, TAG + "\t " + "it's had attached : " + this.next);
            }
            this.next.isAtted = true;
        }
        return this.next;
    }

    /**
     * Recursive: each link adds one stack frame, and a cycle built through several links would
     * never end, since only direct self-links are refused.
     */
    public void notification(Context context) {
        //用来发通知
        handleForNotification(context);
        if (next != null) {
            next.notification(context);
        }
    }

    abstract void handleForNotification(Context context);

    public void setCallBack(T t) {
        this.mCallBack = t;
    }

    public T getCallBack() {
        return mCallBack;
    }
}
