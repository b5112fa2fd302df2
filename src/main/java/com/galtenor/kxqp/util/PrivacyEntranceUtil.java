/*
 * Shows a prompt that sends the user to download the assistant for a given game package, and logs
 * analytics for it. When isAuth is false no dialog is built and the shared handler jumps straight
 * to the download. Otherwise the dialog text gets a colored, clickable tail, and both that link
 * and the confirm button go through the same handler, which dismisses the dialog if it is visible
 * before jumping. The cancel paths only log a click event, and showing the dialog is followed by a
 * single show-event report.
 */
package com.galtenor.kxqp.util;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.na.R;
import com.galtenor.kxqp.assistant.AssistantHelp;
import com.galtenor.kxqp.statistics.BiAction;
import com.galtenor.kxqp.ui.dialog.PrivacyInfoDialog;

import java.util.HashMap;

public class PrivacyEntranceUtil {
    private static final String TAG = "PrivacyEntranceUtil";

    public static void showPrivateDialog(boolean isAuth, final FragmentActivity activity, final String pkg) {
        String str = activity.getResources().getString(R.string.contact_assistant);
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // The color span and, later, the click span both start at index 10 and run to the end, so
        // the contact text needs at least 10 characters or setSpan throws.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.task_text_ob_color)),
                10, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final PrivacyInfoDialog dialog = new PrivacyInfoDialog(101);

        // Inside handleDialog, dialog resolves to the field inherited from DialogHandler, which
        // the constructor set to the same dialog built just above.
        final DialogHandler handler = new DialogHandler(dialog) {
            @Override
            void handleDialog(int opCode) {
                // Every operation closes the dialog if shown and jumps to the assistant download
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismiss();
                }
                AssistantHelp.INSTANCE.jumpDownloadAssistant(activity, pkg);
            }
        };
        // Unauthorized callers skip building the dialog; since it was never shown, the visibility
        // check fails and the handler only performs the jump.
        if (!isAuth) {
            handler.handleDialog(103);
            return;
        }
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                handler.handleDialog(101);
            }
        }, 10, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setContentBuilder(spannableStringBuilder);
        dialog.setButtonClickViewStyle2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handleDialog(100);
                reportBiClickEvent("未安装的小助手引导弹窗小助手按钮", "跳转小助手");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reportBiClickEvent("未安装的小助手引导弹窗取消", "弹窗取消");
            }
        });
        // A back-press or outside-touch cancel logs the same button event as the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportBiClickEvent("未安装的小助手引导弹窗取消", "弹窗取消");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "PrivateDialog");
        HashMap<String, String> map = new HashMap<>();
        map.put("dialog_type", "弹窗");
        map.put("dialog_name", "未安装的小助手引导弹窗");
        if (pkg != null) {
            map.put("game_packagename", pkg);
        }
        BiAction.reportDialogShow(map);
    }

    /**
     * Each click event carries the fixed dialog name and page type plus the given button label and
     * function.
     */
    private static void reportBiClickEvent(String name, String func) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dialog_name", "未安装的小助手引导弹窗");
        map.put("page_type", "弹窗页");
        map.put("button_name", name);
        map.put("button_function", func);
        BiAction.reportClickEvent(map);
    }

    abstract static class DialogHandler {
        PrivacyInfoDialog dialog;

        public DialogHandler(PrivacyInfoDialog dialog) {
            this.dialog = dialog;
        }

        abstract void handleDialog(int opCode);
    }
}
