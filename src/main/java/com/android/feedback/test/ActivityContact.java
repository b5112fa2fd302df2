/*
 * Gives TextActivity a fixed Chinese contact-us label through getText.
 */
package com.android.feedback.test;

import app.ui.TextActivity;

public class ActivityContact extends TextActivity {

    @Override
    public String getText() {
        return "联系我们";
    }
}
