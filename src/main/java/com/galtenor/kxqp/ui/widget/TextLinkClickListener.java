package com.galtenor.kxqp.ui.widget;

import android.view.View;

/** A tap on a LinkSpan: its text, where it starts and its sign. */
public interface TextLinkClickListener {
    void onTextLinkClick(View view, String clickedString, int start, String sign);
}
