/*
 * Stand-in for the WeChat OpenSDK (no registry here serves it), with only the members the app
 * calls so far: WXAPIFactory hands out an IWXAPI that passes each request to the WeChat app
 * (package com.tencent.mm) as an intent carrying the request's fields.
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType = MINIPTOGRAM_TYPE_RELEASE;

        /** The kind of request: opening a mini program. */
        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("userName", userName);
            bundle.putString("path", path);
            bundle.putInt("miniprogramType", miniprogramType);
        }
    }
}
