package com.galtenor.kxqp.ui.widget;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/** The movement method that lets a text view's spans take taps. */
public class LinkMovementHelper {
    public static MovementMethod getMovementMethod() {
        return LinkMovementMethod.getInstance();
    }
}
