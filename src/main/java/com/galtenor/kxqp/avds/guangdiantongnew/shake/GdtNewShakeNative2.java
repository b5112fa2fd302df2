/*
 * Native ad variant that inherits all loading and rendering behaviour from GdtNewNativeAvd and
 * only sets its own log tag, suffixed with the factory's platform id when a factory is given.
 */
package com.galtenor.kxqp.avds.guangdiantongnew.shake;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.guangdiantongnew.GdtNewNativeAvd;

public class GdtNewShakeNative2 extends GdtNewNativeAvd {

    public GdtNewShakeNative2(AvdsFactory rootFactory) {
        super(rootFactory);
        TAG = "GdtNewShakeNative2";
        if (rootFactory != null){
            TAG += "-"+rootFactory.getAdPlatId();
        }
    }
}
