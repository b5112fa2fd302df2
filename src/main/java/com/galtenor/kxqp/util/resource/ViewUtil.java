package com.galtenor.kxqp.util.resource;

/** com.android.app.util.resource.ViewUtil under the name the kxqp files import. */
public class ViewUtil extends com.android.app.util.resource.ViewUtil {
}
