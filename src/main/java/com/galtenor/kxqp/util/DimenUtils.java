package com.galtenor.kxqp.util;

/** app.util.DisplayUtils (dp to px) under the name the decorations import. */
public class DimenUtils extends app.util.DisplayUtils {
}
