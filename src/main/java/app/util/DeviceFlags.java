package app.util;

import android.content.Context;
import android.os.Process;

/** Whether the app runs as a 64-bit process ("64") or a 32-bit one ("32"). */
public class DeviceFlags {

    public static boolean is64Bit() {
        return Process.is64Bit();
    }

    /** Set on a 64-bit process: the accelerator's native parts run there, also on an emulator. */
    public static boolean isFlagEnabled() {
        return is64Bit();
    }

    public static String getFlag(Context context) {
        return is64Bit() ? "64" : "32";
    }
}
