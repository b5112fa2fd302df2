/*
 * A base activity whose screen is built in code: a FrameLayout holding a single wrap-content
 * TextView, centered, that shows the text from the subclass's getHelpTitle.
 */
package com.galtenor.feedback.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public abstract class BaseHelpActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        TextView textView = new TextView(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        textView.setLayoutParams(layoutParams);
        textView.setText(getHelpTitle());

        frameLayout.addView(textView);

        setContentView(frameLayout);
    }

    /**
     * Called from onCreate right after super.onCreate, before any code a subclass places after its
     * own super call.
     */
    protected abstract String getHelpTitle();
}
