package com.galtenor.kxqp.gs.util;

/** The default answers of GlideUtil.ImageLoadOptions (GlideUtilKt) under the names GlideUtil calls. */
public final class ImageLoadOptionsDefaults {

    public static boolean needsDeepCopy(GlideUtil.ImageLoadOptions options) {
        return GlideUtilKt.shouldSkipPlaceholder(options);
    }

    public static boolean cacheEnabled(GlideUtil.ImageLoadOptions options) {
        return GlideUtilKt.shouldCacheResult(options);
    }

    public static String getLoadUrl(GlideUtil.ImageLoadOptions options) {
        return GlideUtilKt.getTitleOrEmpty(options);
    }

    public static int getErrorResId(GlideUtil.ImageLoadOptions options) {
        return GlideUtilKt.getOverrideHeight(options);
    }
}
