/*
 * Collects channel, version, Android, account, device-id, A/B-test and ad-module details into one
 * multi-line text and shows it in a transparent-themed dialog. The confirm button closes the
 * dialog and copies that same text to the clipboard. showUserInfo creates and shows it; onCreate
 * does all the collecting and sizes the window relative to the screen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.admodule.impl.IAdModuleImpl;
import com.mibelor.na.R;

import abtest.AbTestRegistry;
import account.dialog.UserManager;
import app.qualavik.GameUtil;
import app.qualavik.VersionManager;
import app.info.ApkInfo;
import app.info.DeviceIdHelper;
import app.info.DeviceInfo;
import app.stats3.BiLoader;
import app.collections.DisplayUtil;

import org.json.JSONArray;

public class UserInfoDialog extends Dialog {

    public UserInfoDialog(Context context) {
        super(context, R.style.theme_dialog_bg_transparent);
    }

    public final void copyToClipboard(Context context, String content) {
        // Any exception, including a null clipboard service, is caught and printed, so a failed
        // copy never crashes the caller.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
            Toast.makeText(context, "", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_info);

        TextView tvInfo = findViewById(com.qq.e.R.id.content);
        TextView tvCopy = findViewById(R.id.tv_confirm);

        // Declared final so the anonymous click listener below can capture it.
        final Context context = getContext();
        String androidId = DeviceIdHelper.getAndroidId(context);
        String uqid = GameUtil.getUqid(context);
        String cqid = GameUtil.getCqid(context);
        String chid = ApkInfo.getChannelId(context) + "-" + ApkInfo.getSubChannelId(context);
        String ssid = BiLoader.getSsid();

        // One builder feeds both the TextView and the clipboard copy, so the copied text matches
        // what is shown.
        final StringBuilder ver = new StringBuilder();
        ver.append("channel: ").append(chid).append("\n");
        ver.append("").append(ApkInfo.getVersionCode(context)).append("\n");
        ver.append("SouceCodeVer: 10333\n");
        ver.append("AndroidVer:").append(DeviceInfo.getOsVersion()).append("\n");
        ver.append("androidId: ").append(androidId).append("\n");
        ver.append("").append(UserManager.getAccountInfo(context)).append("\n");
        ver.append("").append(uqid).append("\n");
        ver.append("cqid: ").append(cqid).append("\n");
        ver.append("ssid: ").append(ssid).append("\n");
        // The A/B-test report list is serialized as a JSON array literal on one line.
        ver.append("ab_info: ").append(new JSONArray(AbTestRegistry.Companion.getReportList())).append("\n");
        String userId = VersionManager.getUid(context);
        // The Uid line is added only when a uid exists, so the line count varies between users.
        if (!TextUtils.isEmpty(userId)) {
            ver.append("Uid: ").append(userId).append("\n");
        }

        //手机设备硬件信息
        ver.append("Device: ").append(Build.BRAND)
                .append("/").append(Build.DEVICE)
                .append("/").append(Build.MODEL)
                .append("/").append(VersionManager.getSystemProperty("ro.product.name"));
        ver.append("\nJar: ").append(IAdModuleImpl.getAdJarVerJson(context));
        ver.append("\n");

        // Adds 15 extra pixels between lines while keeping the normal line-height multiplier of 1.
        tvInfo.setLineSpacing(15, 1);
        tvInfo.setText(ver);


        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before copying. The toast uses the captured context
                // rather than the dialog window, so it still appears.
                dismiss();
                copyFromDialog(UserInfoDialog.this, context, ver.toString());
            }
        });

        Window window = getWindow();
        if (window != null) {
            int height = context.getResources().getDisplayMetrics().heightPixels;
            int width = context.getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            // Example for a 1080×2340 px screen at density 3: width is 1080 - 150 = 930 px and
            // height is 2340 * 2 / 3 = 1560 px.
            params.width = width - DisplayUtil.dp2px(context, 50.0F);
            params.height = height * 2 / 3;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * Static form of obj.copyToClipboard, called from the anonymous listener with the dialog
     * instance.
     */
    public static void copyFromDialog(UserInfoDialog obj, Context context, String s) {
        obj.copyToClipboard(context, s);
    }

    public static void showUserInfo(Context context) {
        UserInfoDialog dialog = new UserInfoDialog(context);
        dialog.setCancelable(true);
        // The back key closes the dialog, but a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
