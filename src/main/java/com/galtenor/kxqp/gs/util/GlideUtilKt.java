/*
 * Static extension-style helpers over GlideUtil.ImageLoadOptions. Two read a value from the
 * options: the icon name, never returned as null, and the placeholder resource id. The other two
 * ignore the options and give fixed answers: results are always cached and placeholders are never
 * skipped.
 */
package com.galtenor.kxqp.gs.util;

import androidx.annotation.NonNull;

public final class GlideUtilKt {
    @NonNull
    public static final String getTitleOrEmpty(@NonNull GlideUtil.ImageLoadOptions $this$titleOrEmpty) {
        String iconName = $this$titleOrEmpty.getIconName();
        return iconName == null ? "" : iconName;
    }

    public static final int getOverrideHeight(@NonNull GlideUtil.ImageLoadOptions $this$overrideHeight) {
        return $this$overrideHeight.getPlaceholderResId();
    }

    public static final boolean shouldCacheResult(@NonNull GlideUtil.ImageLoadOptions $this$shouldCacheResult) {
        return true;
    }

    public static final boolean shouldSkipPlaceholder(@NonNull GlideUtil.ImageLoadOptions $this$shouldSkipPlaceholder) {
        return false;
    }
}
