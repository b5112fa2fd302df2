package com.galtenor.kxqp.util;

/** The image loading of com.galtenor.kxqp.gs.util.GlideUtil under the name the ad views import. */
public class GlideReflectingUtil extends com.galtenor.kxqp.gs.util.GlideUtil {
}
