/*
 * Gives TextActivity a fixed Chinese common-questions label through getText.
 */
package com.android.feedback.test;

import app.ui.TextActivity;

public class ActivityQuestions extends TextActivity {

    @Override
    public String getText() {
        return "常见问题";
    }

}
