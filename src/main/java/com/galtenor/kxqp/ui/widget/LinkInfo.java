package com.galtenor.kxqp.ui.widget;

/** What a LinkSpan covers: its text, where it starts and the sign its listener tells apart. */
public class LinkInfo {
    public final CharSequence text;
    public final int start;
    public final String sign;

    public LinkInfo(CharSequence text, int start, String sign) {
        this.text = text;
        this.start = start;
        this.sign = sign;
    }
}
