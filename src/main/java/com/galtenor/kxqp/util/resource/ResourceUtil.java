package com.galtenor.kxqp.util.resource;

/** com.android.app.util.resource.ResourceUtil under the name the kxqp files import. */
public class ResourceUtil extends com.android.app.util.resource.ResourceUtil {
}
