/*
 * Common contract for callbacks: a type key for lookup and a click action on a stored item.
 */
package com.android.airpush.hanlde.callBack;

import com.android.airpush.PushItem;

public interface PushCallBack {

    String getType();

    boolean simulateClick(PushItem item, int pageNum, int pageSize);
}
