package com.galtenor.feedback.impl.utils;

/** dp to px (com.android.app.util.resource.ResourceUtil.dip2px) under the name its callers import. */
public class DensityUtil extends com.android.app.util.resource.ResourceUtil {
}
