/*
 * Shows a guide dialog that offers to open the assistant install flow for a game package, or skips
 * the dialog and opens that flow at once when showDialog is false. One DialogClickHandler instance
 * owns the PrivacyInfoDialog, and every route goes through it: the clickable tail of the message,
 * the first button listener, and the no-dialog path. It dismisses the dialog if it is visible and
 * then calls AssistantHelp.openInstallAssistantDialog. Showing the dialog, its button clicks and
 * its cancels are each reported to BiReporter under the same dialog name.
 */
package app.util;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.na.R;

import wx.assistant.AssistantHelp;
import app.dialog.PrivacyInfoDialog;
import app.stats3.BiReporter;

import java.util.HashMap;

public class AssistantGuideDialog {

    public static void showAssistantGuideDialog(boolean showDialog, final FragmentActivity activity, final String gamePackageName) {
        String message = activity.getResources().getString(R.string.contact_assistant);
        // The colored and clickable range starts at the first "99" in the message resource and
        // runs to the end of the text.
        int highlightStart = message.indexOf("99");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.task_text_ob_color)), highlightStart, message.length(), 33);
        final PrivacyInfoDialog privacyInfoDialog = new PrivacyInfoDialog(101);
        final DialogClickHandler dialogClickHandler = new DialogClickHandler(privacyInfoDialog){

            // clickType is never read, so the codes 100, 101 and 103 passed by the callers all
            // lead to the same dismiss-then-open sequence.
            @Override
            public void handleClick(int clickType) {
                Fragment fragment = this.dialog;
                // On the no-dialog path the dialog was never shown, so isVisible is false and only
                // the assistant call runs.
                if (fragment != null && fragment.isVisible()) {
                    this.dialog.dismiss();
                }
                AssistantHelp.INSTANCE.openInstallAssistantDialog(activity, gamePackageName);
            }
        };
        // Without the dialog, go straight to the assistant
        if (!showDialog) {
            // Nothing is reported on this path: there is neither a show event nor a click event.
            dialogClickHandler.handleClick(103);
            return;
        }
        // The tail of the message becomes tappable only when the dialog is actually displayed.
        spannableStringBuilder.setSpan(new ClickableSpan(){

            public void onClick(View view) {
                dialogClickHandler.handleClick(101);
            }
        }, highlightStart, message.length(), 33);
        privacyInfoDialog.setRichMessage(spannableStringBuilder);
        // The first listener routes through the handler and reports a jump to the assistant. The
        // second listener only dismisses the dialog and reports a cancel.
        privacyInfoDialog.setButtonListeners(new View.OnClickListener(){

            public void onClick(View view) {
                dialogClickHandler.handleClick(100);
                AssistantGuideDialog.reportButtonClick("未安装的小助手引导弹窗小助手按钮", "跳转小助手");
            }
        }, new View.OnClickListener(){

            public void onClick(View view) {
                privacyInfoDialog.dismiss();
                AssistantGuideDialog.reportButtonClick("未安装的小助手引导弹窗取消", "弹窗取消");
            }
        });
        // A cancel from the system, such as back or an outside touch, is reported with the same
        // names as the cancel button, so the two cannot be told apart in the data.
        privacyInfoDialog.setCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AssistantGuideDialog.reportButtonClick("未安装的小助手引导弹窗取消", "弹窗取消");
            }
        });
        privacyInfoDialog.show(activity.getSupportFragmentManager(), "PrivateDialog");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("dialog_type", "弹窗");
        hashMap.put("dialog_name", "未安装的小助手引导弹窗");
        if (gamePackageName != null) {
            hashMap.put("game_packagename", gamePackageName);
        }
        // The show event is reported right after show is called. The game package is included only
        // when it is non-null.
        BiReporter.reportDialogShow(hashMap);
    }

    /**
     * Thin wrapper, so both reporting names end in the same click event.
     */
    public static void reportButtonClick(String button_name, String button_function) {
        AssistantGuideDialog.trackButtonClick(button_name, button_function);
    }

    /**
     * Each click event carries the fixed dialog name and page type, plus the button name and
     * function that the caller passes in.
     */
    public static void trackButtonClick(String button_name, String button_function) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("dialog_name", "未安装的小助手引导弹窗");
        hashMap.put("page_type", "弹窗页");
        hashMap.put("button_name", button_name);
        hashMap.put("button_function", button_function);
        BiReporter.reportClickEvent(hashMap);
    }

    /**
     * Callers subclass this and read the public dialog field inside handleClick to reach the
     * dialog they are acting on.
     */
    public static abstract class DialogClickHandler {
        public PrivacyInfoDialog dialog;

        public DialogClickHandler(PrivacyInfoDialog privacyInfoDialog) {
            this.dialog = privacyInfoDialog;
        }

        public abstract void handleClick(int clickType);
    }

}
