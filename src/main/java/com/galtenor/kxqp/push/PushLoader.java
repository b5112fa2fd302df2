/*
 * Plugs SdkLoader into the base push loading flow. The base class decides whether to load and
 * calls loadJar. This subclass then confirms a reported load by checking that the SDK's directory
 * exists on disk. A single shared instance is exposed as getInstance.
 */
package com.galtenor.kxqp.push;

import android.content.Context;

import com.galtenor.loader.SdkLoader;
import com.open.netacc.App;

import java.io.File;

public class PushLoader extends com.galtenor.kxqp.push.use.PushLoader{
    public static final PushLoader getInstance = new PushLoader();

    @Override
    public boolean loadPushSdk(Context context) {
        boolean success = super.loadPushSdk(context);
        if (success) {
            // A reported load counts as successful only if the path SdkLoader gives for the
            // configured SDK name exists; otherwise the result becomes false.
            String optimizedDir = SdkLoader.getInstance().getSdkPath(context, PushConfig.getInstance().getSdkName(), 3);
            File target = new File(optimizedDir);
            success = target.exists();
        }
        return success;
    }

    @Override
    public void loadJar(Context context, String apk, String optimizedDir) {
        new SdkLoader.Builder(apk, optimizedDir).setApplicationName(App.class.getName())
                .setContext(context).load();
    }

    @Override
    public boolean enable() {
        // With false here, the inherited loadPushSdk, initPushSdk and connectToHMSAgent all return
        // early without loading or connecting anything.
        return false;
    }
}
