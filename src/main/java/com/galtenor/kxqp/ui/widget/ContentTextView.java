/*
 * Shows text cut to maxLines lines, ending in "…" plus a clickable expand label, and makes the URL
 * spans in the text clickable. After each measure, onMeasure collapses the text if it is not
 * expanded and not yet collapsed. ellipsizeText rebuilds the text as the earlier lines, a
 * shortened last visible line, "…" and the label tagged OMITTED, then measures again. setLinkSpan
 * then tags each URLSpan range of fullText as LINK. Clicks on an OMITTED span set expanded and
 * show fullText; clicks on a LINK span look up the URL at that offset and pass it to
 * urlClickListener.
 */
package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.gspace.R;

import log.Logger;

public class ContentTextView extends LinkTextView {

    public int maxLines = 5;
    public String expandLabel = "全文";
    public boolean expanded = false;
    /**
     * The source text; the collapsed form is always rebuilt from it.
     */
    public CharSequence fullText;
    /**
     * Null or empty means onMeasure should still try to collapse the text; clearing it forces a
     * new collapse on the next measure.
     */
    public CharSequence ellipsizedText;
    /**
     * Default handler; setTextLinkClickListener replaces it, after which expanding and URL
     * forwarding happen only if the new listener does them.
     */
    public TextLinkClickListener textLinkListener = new TextLinkClickListener() {
        @Override
        public void onTextLinkClick(View view, String clickedString, int start, String sign) {
            Logger.d("ContentTextView", "textLinkClickListener.onTextLinkClick, text=" + clickedString + ", position=" + start + ", sign=" + sign);
            // With expanded true, onMeasure skips collapsing, so the full text stays.
            if ("OMITTED".equals(sign)) {
                expanded = true;
                setText(fullText);
            } else if ("LINK".equals(sign)) {
                // start is the offset of the clicked span, matched against URLSpan starts in
                // fullText.
                String url = extractUrl(fullText, start);
                Logger.d("ContentTextView", "url: " + url);
                if (urlClickListener != null) {
                    urlClickListener.onUrlClick(url);
                }
            }
        }
    };
    public UrlClickListener urlClickListener;

    public ContentTextView(Context context) {
        this(context, null);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContentTextView);
        // Attribute index 0 overrides the default label.
        if (a.hasValue(0)) {
            expandLabel = a.getString(0);
        }
        a.recycle();

        // Needed so taps reach the clickable spans.
        setMovementMethod(LinkMovementHelper.getMovementMethod());
    }

    public void setData(CharSequence content) {
        boolean requestLayout = false;
        // expanded is not reset, so once a user has expanded the view, later content is shown in
        // full. Setting the same content again while collapsed forces a layout so it collapses
        // again.
        if (TextUtils.equals(fullText, content) && !expanded) {
            requestLayout = true;
        }
        this.fullText = content;
        ellipsizedText = null;
        setText(fullText);

        if (requestLayout) {
            requestLayout();
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        // The limit is kept only here; super.setMaxLines is not called, so collapsing is done by
        // rewriting the text.
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            if (!TextUtils.isEmpty(fullText)) {
                ellipsizedText = null;
                setText(fullText);
            }
        }
    }

    public void setTextLinkClickListener(TextLinkClickListener l) {
        textLinkListener = l;
        setOnTextLinkClickListener(textLinkListener);
    }

    public void setUrlLinkClickListener(UrlClickListener l) {
        urlClickListener = l;
    }

    public final void ellipsizeText(int widthMeasureSpec, int heightMeasureSpec) {

        // Nothing to do when the text fits or is empty.
        if (getLineCount() <= maxLines || TextUtils.isEmpty(getText())) {
            return;
        }

        int lastVisibleLineStart = getLayout().getLineStart(maxLines - 1);
        int lastVisibleLineEnd = getLayout().getLineEnd(maxLines - 1);
        // If the last visible line reaches the end of the text, nothing is hidden.
        if (lastVisibleLineEnd >= getText().length()) {
            return;
        }

        CharSequence first = getText().subSequence(0, lastVisibleLineStart);
        CharSequence second;
        // A trailing newline is dropped so the label stays on the same line.
        if (String.valueOf(getText().charAt(lastVisibleLineEnd - 1)).equals("\n")) {
            second = getText().subSequence(lastVisibleLineStart, lastVisibleLineEnd - 1);
        } else {
            second = getText().subSequence(lastVisibleLineStart, lastVisibleLineEnd);
        }

        CharSequence lastEllipsizedLine = second;
        int screenWidth = ResourceUtil.getScreenWidth(getContext());
        float rightLabelLength = getPaint().measureText(expandLabel);
        // Width for the last line: the larger of 30% of the screen or 90% of the content width,
        // minus the label. E.g. screen 1080 and content 1000 give max(324, 900) = 900.
        float maxWidth = Math.max((screenWidth * 0.3f), (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * 0.9f);
        lastEllipsizedLine = TextUtils.ellipsize(lastEllipsizedLine, getPaint(), (maxWidth - rightLabelLength), TextUtils.TruncateAt.END);
        // 被截断时去掉末尾的省略号，否则保留原行
        if (lastEllipsizedLine.length() > 2 && lastEllipsizedLine != second) {
            lastEllipsizedLine = lastEllipsizedLine.subSequence(0, lastEllipsizedLine.length() - 1);
        } else {
            lastEllipsizedLine = second;
        }

        SpannableStringBuilder textBuilder = new SpannableStringBuilder(first);
        textBuilder.append(lastEllipsizedLine);
        textBuilder.append("…").append(expandLabel);
        // Set before the new text, so the measure pass below does not collapse the text again.
        ellipsizedText = textBuilder;
        super.setText(textBuilder);
        String text = textBuilder.toString();
        // The span covers just the label, e.g. a length of 120 with the two-character label gives
        // 118..120.
        applySpan(text.length() - expandLabel.length(), text.length(), "OMITTED", false, Color.rgb(16, 184, 161));

        // Measures again because the text changed.
        measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded && TextUtils.isEmpty(ellipsizedText)) {
            ellipsizeText(widthMeasureSpec, heightMeasureSpec);
        }

        if (fullText != null) {
            // Runs on every measure, using offsets from fullText on whatever text is current.
            setLinkSpan(fullText);
        }
        setOnTextLinkClickListener(textLinkListener);
    }

    private void setLinkSpan(CharSequence str) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        int end = str.length();
        URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            end = spannable.getSpanEnd(span);
            applySpan(start, end, "LINK", true, Color.rgb(75, 118, 251));
        }
    }

    /**
     * Returns "" when no URLSpan starts at position.
     */
    public final String extractUrl(CharSequence str, int position) {
        String url = "";
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        int end = str.length();
        URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);
        for (URLSpan span : spans) {
            if (spannable.getSpanStart(span) == position) {
                url = span.getURL();

                Logger.d("ContentTextView", "origin url: " + url);
                if (url.startsWith("\\\"")) {
                    // A URL starting with a backslash and a quote has two characters cut from each
                    // end.
                    url = url.substring(2, url.length() - 2);
                }
                break;
            }
        }
        return url;
    }

    public final void applySpan(int start, int end, String sign, boolean underlineText, int color) {
        // Any exception, such as a range outside the current text, is printed and the span is
        // skipped.
        try {
            // The LinkInfo carries the covered text, the start offset and the sign that the click
            // listener receives.
            LinkSpan clickableSpan = new LinkSpan(
                    new LinkInfo(getText().subSequence(start, end), start, sign), underlineText, color);

            CharSequence sequence = buildSpannedText(getText(), clickableSpan, start, end);
            setSpann(sequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface UrlClickListener {
        void onUrlClick(String url);
    }
}
