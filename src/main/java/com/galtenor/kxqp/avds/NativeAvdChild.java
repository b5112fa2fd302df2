package com.galtenor.kxqp.avds;

import android.app.Activity;

/**
 * A native ad that renders itself into a layout and follows the host screen's lifecycle.
 */
public abstract class NativeAvdChild extends NativeAvd {

    public NativeAvdChild(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    /**
     * Renders the loaded ad in the given layout type for the activity that shows it.
     */
    public void renderAd(int layoutType, Activity activity) {
    }

    @Override
    public void renderAd(int layoutType) {
        renderAd(layoutType, context instanceof Activity ? (Activity) context : null);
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
