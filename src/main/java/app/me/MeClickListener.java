package app.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.UserInfoEditActivity;
import com.galtenor.kxqp.ui.vip.VipManager;

import account.dialog.UserManager;
import app.util.FeedbackUtil;
import app.util.NotificationPermissionHelper;
import permission.ActionListener;
import vip.VipUtilsKt;
import wx.assistant.AssistantHelp;

/**
 * Opens what a row of the me page leads to: the login flow or the profile for the user row, the
 * VIP page (or, for a pre-VIP, the login that activates it) for the line card, the update check,
 * the notification permission, feedback, the anti-dropping guide, the FAQ and the lucky draw. Any other row opens the
 * action of its asset entry: a web link (link_type 1 in the browser, else in CommonWebActivity)
 * or a screen of the app by its class name.
 */
public class MeClickListener {

    public final MeFragment fragment;

    public MeClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(View view, JSONObject item) {
        Context context = view.getContext();
        switch (item.getString("id")) {
            case "userInfo":
                if (UserManager.isLoggedIn(context)) {
                    context.startActivity(new Intent(context, UserInfoEditActivity.class));
                } else {
                    AccountUtil.initLoginCallbacks(context);
                }
                return;
            case "accelerateRouting":
                if (VipManager.Companion.getInstance(context).isPreVip()) {
                    AccountUtil.initLoginCallbacks(context);
                } else {
                    VipUtilsKt.openVipPurchase(context);
                }
                return;
            case "checkUpdate":
                fragment.refreshPage();
                return;
            case "notification":
                NotificationPermissionHelper.requestNotificationPermission("我的页面", context, new ActionListener() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied() {
                    }
                });
                return;
            case "feedback":
                FeedbackUtil.showFeedback(context, 0);
                return;
            case "faq":
                AssistantHelp.INSTANCE.openCommonQuestions(fragment.requireActivity());
                return;
            case "antiDropping":
                CommonWebActivity.startWithSource(context, 2);
                return;
            case "luckyDraw":
                AssistantHelp.INSTANCE.openPersonalPage(fragment.requireActivity());
                return;
            default:
                break;
        }
        MeMenuItem bean = item.getObject("itemBean", MeMenuItem.class);
        String action = bean == null ? null : bean.actionLink;
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent;
        if (!action.startsWith("http")) {
            intent = new Intent().setClassName(context, action);
        } else if (bean.linkType == 1) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        } else {
            intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("src", 3);
            intent.putExtra("url", action);
        }
        context.startActivity(intent);
    }
}
