/*
 * Static accessors for clean and swappable-PSS memory totals taken from Debug.MemoryInfo. Each
 * accessor delegates to IMPL, which is always an Api19MemoryStats. That subclass calls the
 * MemoryInfo getters available from KitKat onward, while the base class methods only throw.
 */
package app.util2;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;

public class MemoryStats {

    /**
     * The implementation is chosen once, when the class loads, with no SDK version check.
     */
    public static final BaseMemoryStats IMPL = new Api19MemoryStats();

    public MemoryStats() {
    }

    public static class BaseMemoryStats {

        public int getPrivateClean(Debug.MemoryInfo memoryInfo) {
            // throw null raises a NullPointerException, so the base class is usable only through a
            // subclass that overrides these methods.
            throw null;
        }

        public int getSharedClean(Debug.MemoryInfo memoryInfo) {
            throw null;
        }

        public int getSwappablePss(Debug.MemoryInfo memoryInfo) {
            throw null;
        }
    }

    /**
     * {@link Debug.MemoryInfo#getTotalPrivateClean()},
     * {@link Debug.MemoryInfo#getTotalSharedClean()},
     * {@link Debug.MemoryInfo#getTotalSwappablePss()}
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class Api19MemoryStats extends BaseMemoryStats {

        @Override
        public int getPrivateClean(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalPrivateClean();
        }

        @Override
        public int getSharedClean(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalSharedClean();
        }

        @Override
        public int getSwappablePss(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalSwappablePss();
        }
    }

    /**
     * The value is passed on unchanged from MemoryInfo, whose totals are in kilobytes.
     */
    public static int getPrivateClean(Debug.MemoryInfo memoryInfo) {
        return IMPL.getPrivateClean(memoryInfo);
    }

    public static int getSharedClean(Debug.MemoryInfo memoryInfo) {
        return IMPL.getSharedClean(memoryInfo);
    }

    public static int getSwappablePss(Debug.MemoryInfo memoryInfo) {
        return IMPL.getSwappablePss(memoryInfo);
    }
}
