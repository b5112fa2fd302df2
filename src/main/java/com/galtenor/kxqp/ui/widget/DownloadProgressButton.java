package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download button of the game details title bar: a ProgressView shown in the bar.
 */
public class DownloadProgressButton extends ProgressView {

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
