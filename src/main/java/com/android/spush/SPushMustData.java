package com.android.spush;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Host-supplied values the push module needs, each read with a Context.
 */
public abstract class SPushMustData {

    public abstract boolean isLoginStatus(Context c);

    public abstract String getUserId(Context c);

    public abstract String getRid(Context c);

    public abstract String getUrlPush(Context c);

    public abstract String getCompVersion(Context c);

    /**
     * The class name of the service that hosts the push module.
     */
    public abstract String getHostClassName(Context c);

    /**
     * The categories this app shows; items of other categories are dropped.
     */
    public abstract List<String> getSupportMessageCategories();

    /**
     * Does nothing by default; subclasses may add their own entries to the request.
     */
    public void fillParams(HashMap<String, Object> params) {
    }
}
