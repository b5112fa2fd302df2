package app.stats3;

import android.content.Context;

/**
 * Completes the BI SDK's preset params after the public ones: the user-level params, with the
 * account's uuid when logged in (BiLoader.setUserParams).
 */
public class PresetParamsInit {
    public static void init(Context context) {
        BiLoader.setUserParams(context, "PresetParamsInit");
    }
}
