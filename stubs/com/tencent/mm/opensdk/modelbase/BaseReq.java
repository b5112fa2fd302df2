/*
 * Stand-in for the WeChat OpenSDK (no registry here serves it), with only the members the app
 * calls so far: WXAPIFactory hands out an IWXAPI that passes each request to the WeChat app
 * (package com.tencent.mm) as an intent carrying the request's fields.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/** A request to WeChat; toBundle writes its fields. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("type", getType());
        bundle.putString("transaction", transaction);
    }
}
