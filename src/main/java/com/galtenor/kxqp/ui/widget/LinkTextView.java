package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose clickable spans (LinkSpan) report their text, position and sign to one
 * listener.
 */
public class LinkTextView extends AppCompatTextView {
    public TextLinkClickListener textLinkClickListener;

    public LinkTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
    }

    public void setOnTextLinkClickListener(TextLinkClickListener listener) {
        textLinkClickListener = listener;
    }

    /** The text with the span over start..end. */
    public CharSequence buildSpannedText(CharSequence text, LinkSpan span, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** Shows the spanned text as it is (a subclass's setText may rework text). */
    public void setSpann(CharSequence text) {
        super.setText(text, BufferType.SPANNABLE);
    }
}
