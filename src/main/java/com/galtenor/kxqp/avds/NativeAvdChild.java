package com.galtenor.kxqp.avds;

import android.app.Activity;

/**
 * A native ad that renders itself into a layout and follows the host screen's lifecycle.
 */
public abstract class NativeAvdChild extends NativeAvd {

    public NativeAvdChild(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    public void renderAd(int layoutType, Activity activity) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
