/*
 * Information center screen that lists push items for the category strings passed in the launch
 * intent. Loading, type selection, item clicks and the target activity are handled by a
 * NotifyInboxActivity helper. onCreate configures that helper with an item view factory, a user-ID
 * provider, the default push chain and a click listener that broadcasts a deletion action. While
 * binding, the factory rewrites each item's actionUrl into a detail URL, renders its HTML content,
 * and sets line limits and extra views from the item's remark. A loading dialog is created in
 * showLoadingState and released in onItemsLoaded.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.push.NotifyInboxActivity;
import app.push.PushInboxActivity;
import app.push.StoragePermissionActivity;

import com.android.spush.PushItem;
import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.UserIdHelper;
import com.galtenor.kxqp.gs.util.ProgressDialogHelper;
import com.galtenor.kxqp.ui.widget.ContentTextView;

import account.dialog.UserManager;

import push.ClickStatistics;

import app.util.DisplayUtils;
import app.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

import app.boot.ContextResolver;

import app.qualavik.ItemViewFactory;
import app.qualavik.PushItemClickListener;
import app.qualavik.ContextVersionProvider;

import push.handler.PushChainFactory;
import push.handler.WebPagePushHandler;

import app.richtext.InfoTagHandler;
import app.richtext.InfoClickSpan;

import ui.recycler.ItemViewHolder;

/**
 * 信息中心
 */
public class InformationCenterActivity extends StoragePermissionActivity {

    /**
     * Wraps the single category in a one-element list.
     */
    public static void startWithCategory(Context context, String category) {
        ArrayList<String> categories = new ArrayList<>();
        categories.add(category);
        startWithCategories(context, categories);
    }

    public static void startWithCategories(Context context, ArrayList<String> categories) {
        // Without an Activity context, Android requires FLAG_ACTIVITY_NEW_TASK to start an
        // activity, so the flag is added only in that case.
        context = ContextResolver.resolveContext(context);
        Intent intent = new Intent(context, InformationCenterActivity.class);
        intent.putStringArrayListExtra(KEY_PUSH_CATEGORY, categories);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Extra key written by startWithCategories and read back in onCreate.
     */
    private static final String KEY_PUSH_CATEGORY = "key_category";
    /**
     * Assigned in onCreate; the helper and factory callbacks read it only after that.
     */
    public Context activityContext;
    /**
     * Null when the intent carries no category extra.
     */
    public List<String> categories;
    public final PushInboxActivity pushHelper = new NotifyInboxActivity() {
        // Holds the loading dialog while it is shown and is null otherwise; the null check in
        // showLoadingState prevents a second dialog.
        public ProgressDialogHelper progressDialog;

        @Override
        public void onPushItem(PushItem pushItem) {
            Logger.logDebug("InformationCenterActivityHelperImpl", "onPushItemClick, pushItem: " + pushItem);
            super.onPushItem(pushItem);
            if (pushItem != null) {
                // Reports the click only for a non-null item, after the default handling in super.
                ClickStatistics.reportManagerCenterClick(activityContext, (int) pushItem.id);
            }
        }

        @Override
        public void onItemsLoaded() {
            ProgressDialogHelper dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
                // Cleared after dismissal, so a later showLoadingState creates a fresh dialog.
                progressDialog = null;
            }
        }

        @Override
        public Class<? extends Activity> getTargetActivity() {
            return MainActivity.class;
        }

        @Override
        public List<String> getTypes() {
            // An empty list falls back to the default types, the same as null.
            if (categories != null && !categories.isEmpty()) {
                return categories;
            }
            return super.getTypes();
        }

        @Override
        public void showLoadingState() {
            if (progressDialog == null) {
                progressDialog = ProgressDialogHelper.getInstance();
                progressDialog.setContext(activity);
                progressDialog.show("on_loading");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Categories must be read before buildPushAdapter runs below, because it decides from
            // them whether to return a factory.
            categories = intent.getStringArrayListExtra(KEY_PUSH_CATEGORY);
        }

        activityContext = InformationCenterActivity.this;
        pushHelper.setup(this, buildPushAdapter(), new ContextVersionProvider() {
            @Override
            public int getAppVersion(Context context) {
                // A logged-in user's parsed ID is supplied; logged-out users get 0.
                if (UserManager.isLoggedIn(context)) {
                    return UserIdHelper.parseUserId(UserManager.getUserId(context));
                } else {
                    return 0;
                }
            }
        });
        pushHelper.setAdapter(PushChainFactory.buildDefaultChain(activityContext));
        pushHelper.setItemListener(new PushItemClickListener() {
            @Override
            public void onPushItemClicked(PushItem pushItem) {
                // The action name is the app's package name followed by
                // ".action.PUSH_MSG_DELETED".
                Intent intent = new Intent(getPackageName() + ".action.PUSH_MSG_DELETED");
                sendBroadcast(intent);
            }
        });

        View layout_top = findViewById(R.id.layout_top);
        // When the layout has no layout_top, the header styling is skipped entirely; inside the
        // block, iv_back and tv_name are expected to exist.
        if (layout_top != null) {
            layout_top.setBackgroundColor(getResources().getColor(com.kwad.sdk.R.color.white));
            // Header height is fixed at 56dp, converted to pixels.
            layout_top.getLayoutParams().height = DisplayUtils.dpToPxInt(56f);
            layout_top.setPadding(0, 0, 0, 0);

            ImageView backView = findViewById(R.id.iv_back);
            // The back icon is wrapped before tinting, so the tint applies to this copy.
            Drawable drawableBack = DrawableCompat.wrap(ContextCompat.getDrawable(activityContext, R.drawable.gs_back));
            DrawableCompat.setTint(
                    drawableBack,
                    ContextCompat.getColor(activityContext, R.color.black_333333)
            );
            backView.setImageDrawable(drawableBack);
            TextView tvName = findViewById(R.id.tv_name);
            tvName.setTextColor(getResources().getColor(R.color.black_333333));
        }
    }

    @Override
    public void onBackPressed() {
        pushHelper.openFromIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pushHelper.onNewIntent(intent);
    }

    /**
     * Returns null only when categories is non-empty and contains none of "notify", "page_dynamic"
     * or "page_activity". For example, ["notify"] or no categories get the factory, and ["other"]
     * gets null.
     */
    public final ItemViewFactory<PushItem> buildPushAdapter() {
        if (categories != null && !categories.isEmpty()) {
            if (!categories.contains("notify")
                    && !categories.contains("page_dynamic")
                    && !categories.contains("page_activity")) {
                return null;
            }
        }

        return new ItemViewFactory<PushItem>() {
            @Override
            public View createView(Context context, ViewGroup parent, String stub) {
                return LayoutInflater.from(context).inflate(R.layout.item_push_notification, parent, false);
            }

            private void onItemClicked(PushItem pushItem, View view) {
                pushHelper.onPushItem(pushItem);
            }

            private void onUrlClicked(String url) {
                WebPagePushHandler.openLink(activityContext, url);
            }

            @Override
            public void bind(ItemViewHolder holder, PushItem pushItem) {
                PushItem.Remark remark = pushItem.remark;
                // The presence of a remark marks a notify-style push and controls the detail
                // overrides and the extra views below.
                boolean isNotifyPush = remark != null;
                //标题
                TextView tvName = (TextView) holder.findView(R.id.tv_title);
                //时间
                TextView tvTime = (TextView) holder.findView(R.id.tv_time);
                //内容
                TextView tvContent = (TextView) holder.findView(R.id.tv_content);
                //推送中海报图片
                ImageView ivContentImg = (ImageView) holder.findView(R.id.iv_poster);
                View vLine = holder.findView(R.id.v_line);
                TextView tvContentAction = (TextView) holder.findView(R.id.tv_more);
                tvName.setText(pushItem.title);
                // createTime is in seconds and is scaled to milliseconds, e.g. 60 becomes 60000.
                tvTime.setText(ResourceUtil2.formatTimestamp(pushItem.createTime * 1000L));
                if (pushItem.actionUrl != null) {
                    // Launch URLs are replaced with a detail URL carrying the title, content,
                    // action text, action URL and createTime. Non-empty remark detail fields
                    // override the content and action values.
                    if (pushItem.actionUrl.contains("activity://ourplay/open/launch")) {
                        boolean useContent = TextUtils.isEmpty(pushItem.content);
                        String content = useContent ? "" : pushItem.content;
                        String actionText = "";
                        String actionUrl = "";
                        if (isNotifyPush) {
                            content = TextUtils.isEmpty(remark.detail) ? content : remark.detail;
                            actionUrl = TextUtils.isEmpty(remark.detailActionUrl) ? actionUrl : remark.detailActionUrl;
                            actionText = TextUtils.isEmpty(remark.detailActionText) ? actionText : remark.detailActionText;
                        }

                        String name = pushItem.title;
                        long time = pushItem.createTime;
                        // Uri.encode escapes each value so that characters such as & do not split
                        // parameters, e.g. a title "a&b" becomes "a%26b".
                        String url = "activity://ourplay/pushInfo/detail?title=" + Uri.encode(name) + "&content=" + Uri.encode(content) + "&actionText=" +
                                Uri.encode(actionText) + "&actionUrl=" + Uri.encode(actionUrl) + "&createTime=" + time;
                        // actionUrl is overwritten on the item itself, so later clicks see the
                        // detail URL.
                        pushItem.actionUrl = url;
                    }

                    // Any detail URL, including one just built above, gets the item's subType
                    // appended.
                    if (pushItem.actionUrl.startsWith("activity://ourplay/pushInfo/detail?")) {
                        pushItem.actionUrl += "&subType=" + pushItem.subType;
                    }
                }

                //这里用来处理复制的html格式，
                String htmlTxt = pushItem.content;
                if (!TextUtils.isEmpty(htmlTxt)) {
                    // Literal newline characters are removed before HTML parsing, so line breaks
                    // come only from tags.
                    htmlTxt = htmlTxt.replaceAll("\\n", "").replaceAll("", "");
                }
                InfoTagHandler infoTagHandler = new InfoTagHandler(getApplicationContext());
                // The tag handler turns the custom tags it supports into InfoClickSpan spans;
                // those spans decide which branch renders the text.
                Spanned spanned = Html.fromHtml(htmlTxt, null, infoTagHandler);
                InfoClickSpan[] spans = spanned.getSpans(0, spanned.length(), InfoClickSpan.class);
                // When click spans exist, the text parsed with the tag handler is shown as is.
                if (spans != null && spans.length > 0) {
                    if (tvContent instanceof ContentTextView) {
                        ((ContentTextView) tvContent).setData(spanned);
                    } else {
                        tvContent.setText(spanned);
                    }
                } else {
                    //检查内容中是否含有链接
                    Spanned uSpan = Html.fromHtml(pushItem.content);
                    URLSpan[] urlSpans = uSpan.getSpans(0, uSpan.length(), URLSpan.class);
                    if (urlSpans == null || urlSpans.length <= 0) {
                        // Without links, all spaces are removed, e.g. "a b" becomes "ab"; with
                        // links, the spaces are kept.
                        htmlTxt = htmlTxt.replaceAll(" ", "");
                    }
                    if (tvContent instanceof ContentTextView) {
                        ((ContentTextView) tvContent).setData((Html.fromHtml(htmlTxt)));
                    } else {
                        tvContent.setText((Html.fromHtml(htmlTxt)));
                    }
                }
                if (remark != null) {
                    // Without a poster image the text gets 4 lines; with one it gets 2, and the
                    // image is loaded with Glide.
                    final int defaultMaxLines = 2;//内容行数
                    if (TextUtils.isEmpty(remark.contentImg)) {
                        tvContent.setMaxLines(defaultMaxLines + 2);
                        ivContentImg.setVisibility(View.GONE);
                    } else {
                        tvContent.setMaxLines(defaultMaxLines);
                        ivContentImg.setVisibility(View.VISIBLE);
                        Glide.with(InformationCenterActivity.this).load(remark.contentImg).into(ivContentImg);
                    }
                    // The divider and the action label are shown together, only when
                    // contentActionText is non-empty.
                    if (TextUtils.isEmpty(remark.contentActionText)) {
                        vLine.setVisibility(View.GONE);
                        tvContentAction.setVisibility(View.GONE);
                    } else {
                        vLine.setVisibility(View.VISIBLE);
                        tvContentAction.setVisibility(View.VISIBLE);
                        tvContentAction.setText(remark.contentActionText);
                    }
                } else {
                    // Pushes without a remark always get 4 lines and no poster, divider or action
                    // label.
                    tvContent.setMaxLines(4);
                    ivContentImg.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                    tvContentAction.setVisibility(View.GONE);
                }
                // Clicking the content goes to pushHelper.onPushItem, which does the default
                // handling and reports the click.
                tvContent.setOnClickListener(v -> onItemClicked(pushItem, v));
                // Links in a ContentTextView open through WebPagePushHandler with the activity
                // context.
                if (tvContent instanceof ContentTextView) {
                    ((ContentTextView) tvContent).setUrlLinkClickListener(url -> onUrlClicked(url));
                }
            }
        };
    }
}
