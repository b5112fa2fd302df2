/*
 * Stand-in for the WeChat OpenSDK (no registry here serves it), with only the members the app
 * calls so far: WXAPIFactory hands out an IWXAPI that passes each request to the WeChat app
 * (package com.tencent.mm) as an intent carrying the request's fields.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Passes the request to WeChat; false when it could not be handed over. */
    boolean sendReq(BaseReq req);
}
