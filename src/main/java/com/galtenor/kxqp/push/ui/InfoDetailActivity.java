/*
 * Shows the detail of one push message built from intent extras: title, HTML content, tail text,
 * timestamp, poster image and an optional action button. onCreate sets context2, inflates the
 * layout, lets initView find the views and tag the back and feedback buttons, then runs bindData,
 * which relies on those views being found first. The content is rewritten so that spaces in plain
 * text become &nbsp; while tags are kept, then parsed with InfoTagHandler. If the parse yields
 * InfoClickSpan spans, the first one's deeplink is kept in spanUrl; otherwise each link is made to
 * open through WebPagePushHandler.openLink. The action button sends actionUrl through the default
 * push chain.
 */
package com.galtenor.kxqp.push.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.push.StoragePermissionActivity;

import com.android.spush.PushItem;
import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.UserIdHelper;

import push.handler.PushChainFactory;
import push.handler.WebPagePushHandler;

import app.util.FeedbackUtil;
import app.util.ResourceUtil2;

import oa.Logger;

import app.richtext.InfoClickSpan;
import app.richtext.InfoTagHandler;

public class InfoDetailActivity extends StoragePermissionActivity implements View.OnClickListener {
    public Context context2;
    public View backButton;
    public View feedButton;
    public TextView titleView;
    public TextView messageTitleView;
    public TextView messageContentView;
    public TextView messageTailView;
    public TextView timeView;
    public ImageView posterView;
    public Button actionButton;
    public String spanUrl;
    public String actionUrl;

    /**
     * Static accessor used by the anonymous ClickableSpan in makeLinksClickable to reach context2.
     */
    public static Context getContext(InfoDetailActivity activity) {
        return activity.context2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context2 = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        initView();
        bindData();
        String notification = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index", 0);


        new StringBuilder().append("notification = ").append(notification).append(", index = ").append(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new StringBuilder().append("onDestroy: ").append(spanUrl);
    }

    public final void close() {
        finish();
    }

    /**
     * Copies the text into a SpannableStringBuilder and, for each URLSpan, adds a ClickableSpan
     * over the same range with the same flags that logs the URL and opens it with
     * WebPagePushHandler.openLink; the original URLSpans are not removed.
     */
    public final CharSequence makeLinksClickable(CharSequence text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        URLSpan[] spans = sb.getSpans(0, text.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            int flags = sb.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = span.getURL();
                    if (url.startsWith("\\\"")) {
                        url = url.substring(2, url.length() - 2);
                    }
                    Logger.d("InfoDetailActivity", "onClick, url: " + url);
                    WebPagePushHandler.openLink(getContext(InfoDetailActivity.this), url);
                }
            };
            sb.setSpan(clickable, start, end, flags);
        }
        return sb;
    }

    public final void bindData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String messageTail = intent.getStringExtra("message_tail");
        String createTime = intent.getStringExtra("createTime");
        String poster = intent.getStringExtra("poster");
        String actionText = intent.getStringExtra("actionText");
        String subType = intent.getStringExtra("subType");
        actionUrl = intent.getStringExtra("actionUrl");

        // subType "1" sets the system-notification title and "6" the game-activity title; any
        // other value leaves the layout's title text unchanged.
        int type = -1;
        if (!TextUtils.isEmpty(subType)) {
            type = UserIdHelper.toInt(subType);
            switch (type) {
                case 1:
                    titleView.setText(R.string.notification_system);
                    break;
                case 6:
                    titleView.setText(R.string.game_activity);
                    break;
            }
        }
        if (messageTitleView != null) {
            if (!TextUtils.isEmpty(title)) {
                messageTitleView.setText(title);
                messageTitleView.setVisibility(View.VISIBLE);
            } else {
                messageTitleView.setVisibility(View.GONE);
            }
        }

        if (messageContentView != null) {
            if (!TextUtils.isEmpty(content)) {

                messageContentView.setVisibility(View.VISIBLE);
                Spanned spanned;
                if (content != null) {
                    // Normalises newlines and "<br />" to "<br/>" so that line breaks survive HTML
                    // parsing and the tag scan below treats them all alike.
                    content = content.replaceAll("\n", "<br/>")
                            .replaceAll("<br />", "<br/>");
                }
                spanned = Html.fromHtml(content, null,
                        new InfoTagHandler(getApplicationContext()));
                messageContentView.setMovementMethod(LinkMovementMethod.getInstance());
                // The spans found in this first parse decide which path the rewritten text takes
                // further down.
                InfoClickSpan[] spans = spanned.getSpans(0, spanned.length(), InfoClickSpan.class);
                StringBuilder sb = new StringBuilder();
                int cur = 0;
                int start = -1;
                int end = -1;
                if (content != null) {
                    // Scan loop: text before each "<" has spaces turned into &nbsp;, and the tag
                    // up to its ">" is copied as is. For example, "a b<i>c d</i>" becomes
                    // "a&nbsp;b<i>c&nbsp;d</i>". Text after a "<" with no later ">" is treated as
                    // plain text.
                    while (cur >= 0 && cur < content.length()) {
                        start = content.indexOf("<", cur);
                        end = start >= 0 ? content.indexOf(">", start) : -1;
                        if (start >= 0 && end >= 0 && start < end) {
                            //处理start 之前的纯文本
                            sb.append(content.substring(cur, start).replaceAll(" ", "&nbsp;"));
                            //start => end的富文本
                            sb.append(content.substring(start, end + 1));
                            cur = end + 1;
                        } else {
                            sb.append(content.substring(cur).replaceAll(" ", "&nbsp;"));
                            cur = content.length();
                        }
                    }
                    // The rewritten text is parsed again with the tag handler, but spanUrl is
                    // taken from the first parse's spans, and only the first deeplink is kept.
                    if (spans.length > 0) {
                        spanned = Html.fromHtml(sb.toString(), null,
                                new InfoTagHandler(getApplicationContext()));
                        messageContentView.setText(spanned);
                        spanUrl = spans[0].getDeeplink();
                    } else {
                        // Without InfoClickSpan spans the text is parsed without the tag handler,
                        // and its links are made clickable instead.
                        Spanned text = Html.fromHtml(sb.toString());
                        messageContentView.setText(makeLinksClickable(text));
                    }
                }
            } else {
                messageContentView.setVisibility(View.GONE);
            }
        }
        if (messageTailView != null) {
            if (!TextUtils.isEmpty(messageTail)) {
                messageTailView.setVisibility(View.VISIBLE);
                messageTailView.setText(messageTail);
            } else {
                messageTailView.setVisibility(View.GONE);
            }
        }
        // createTime is a count of seconds stored as an int string; a value of 0 hides the time.
        // The cast to long before multiplying avoids int overflow: 1700000000 * 1000 would not fit
        // in an int.
        int createTimeInt;
        if (TextUtils.isEmpty(createTime)) {
            timeView.setVisibility(View.GONE);
        } else if ((createTimeInt = UserIdHelper.toInt(createTime)) == 0) {
            timeView.setVisibility(View.GONE);
        } else {
            String time = ResourceUtil2.formatTimestamp((long) createTimeInt * 1000);
            timeView.setText(time);
            timeView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(poster)) {
            posterView.setVisibility(View.GONE);
        } else {
            // Glide loads the poster URL into posterView asynchronously; the view is shown at
            // once.
            Glide.with(this).load(poster).into(posterView);
            posterView.setVisibility(View.VISIBLE);
        }

        // The button appears only when both the label and the URL are present, so onClick always
        // finds a non-empty actionUrl for it.
        if (!TextUtils.isEmpty(actionText) && !TextUtils.isEmpty(actionUrl)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(actionText);
            actionButton.setOnClickListener(this);
        } else {
            actionButton.setVisibility(View.GONE);
        }

    }

    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        // Tags 1 and 2 are read back in onClick to tell the back and feedback buttons apart.
        backButton.setTag(1);
        backButton.setOnClickListener(this);
        titleView = findViewById(com.qq.e.R.id.title);
        feedButton = findViewById(R.id.iv_go_feed);
        feedButton.setTag(2);
        feedButton.setOnClickListener(this);

        messageTitleView = findViewById(R.id.tv_message_title);
        messageContentView = findViewById(R.id.tv_message_content);
        messageTailView = findViewById(R.id.tv_message_tail);
        timeView = findViewById(R.id.tv_time);
        posterView = findViewById(R.id.iv_poster);
        actionButton = findViewById(R.id.btn_action);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onClick(View v) {
        // actionButton has no tag, so it must be handled before the tag is parsed;
        // Integer.parseInt would otherwise be given a missing tag.
        if (v == actionButton) {
            if (!TextUtils.isEmpty(actionUrl)) {
                PushItem item = new PushItem();
                item.actionUrl = actionUrl;
                // Wraps only actionUrl in a PushItem and passes it to the default push chain's
                // canHandle; the boolean result is ignored.
                PushChainFactory.buildDefaultChain(context2).canHandle(item);
            }
            return;
        }
        int i = Integer.parseInt(v.getTag().toString());
        switch (i) {
            case 1:
                close();
                break;
            case 2:
                // Opens feedback with code 4, then plays the exit transition.
                FeedbackUtil.showFeedback(this, 4);
                applyExitTransition();
                break;
            default:
                break;
        }
    }
}
