package com.galtenor.kxqp.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/** A clickable span in its colour that tells its LinkTextView's listener what was tapped. */
public class LinkSpan extends ClickableSpan {
    private final LinkInfo info;
    private final boolean underline;
    private final int color;

    public LinkSpan(LinkInfo info, boolean underline, int color) {
        this.info = info;
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (widget instanceof LinkTextView && ((LinkTextView) widget).textLinkClickListener != null) {
            ((LinkTextView) widget).textLinkClickListener.onTextLinkClick(widget, info.text.toString(), info.start, info.sign);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        paint.setColor(color);
        paint.setUnderlineText(underline);
    }
}
