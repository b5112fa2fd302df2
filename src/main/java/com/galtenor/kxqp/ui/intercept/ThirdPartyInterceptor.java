/*
 * Gates a game download behind a third-party notice dialog, and lets the user file a complaint
 * about the game from that notice. intercept holds back only games whose down state is 0 and whose
 * online value is 1 or 3. Every other game goes straight to the node. From the notice, the
 * download button hands the game to the node, and the linked report text opens the complaint
 * dialog instead. Submitting a complaint runs reportComplaint on the io pool through sendComplain.
 * That posts the form from getBasicForm plus the complaint fields, and reports the outcome through
 * OnComplainListener. The spinner choice lives in a static field that every complaint dialog
 * shares.
 */
package com.galtenor.kxqp.ui.intercept;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.statistics.BiAction;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.dialog.CommonSimpleDialog;
import com.galtenor.kxqp.ui.dialog.CustomPsDialog;
import com.galtenor.kxqp.ui.widget.GlideRoundTransform;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.NetworkStateUtils;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyInterceptor implements Interceptor<GameInfo> {

    private static final String TAG = "ThirdPartyInterceptor";

    private Context mContext;
    /**
     * The spinner listener sets this to position + 1, so the first entry gives 1. It stays 0 until
     * a selection is reported. Because it is static, the most recent selection in any complaint
     * dialog is what the next submit sends.
     */
    private static int complainType;

    public ThirdPartyInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public boolean intercept(Node<GameInfo> node) {
        GameInfo data = node.getData();
        // Returning true tells the caller the chain stopped here. The held node is resumed later
        // only if the download button is tapped.
        if (data.getDownState() == 0 && (data.online == 1 || data.online == 3)) {
            showThirdPartyDialog(data, node);
            return true;
        }
        // The result is whatever the node reports.
        return node.accept(data);
    }

    /**
     * Free games get download wording for the title, button and report text, and paid games get
     * pay wording. Cancel only dismisses the dialog, so the held node is never resumed on that
     * path.
     */
    public void showThirdPartyDialog(final GameInfo appInfo, Node<GameInfo> nextNode) {
        Log.d(TAG, "showThirdPartyDialog: " + appInfo);
        final CommonSimpleDialog commonSimpleDialog = new CommonSimpleDialog.Builder(mContext)
                .setContentView("dialog_download_third_tips").create();
        commonSimpleDialog.show();
        View contentView = commonSimpleDialog.getContentView();
        ImageView iconView = ViewUtil.findViewById("iv_icon", contentView);
        Button cancelButton = ViewUtil.findViewById("btn_cancel", contentView);
        Button downloadButton = ViewUtil.findViewById("btn_download", contentView);
        TextView nameView = ViewUtil.findViewById("tv_name", contentView);
        TextView titleView = ViewUtil.findViewById("tv_dialog_title", contentView);
        TextView fileSizeView = ViewUtil.findViewById("tv_file_size", contentView);
        TextView versionView = ViewUtil.findViewById("tv_version", contentView);
        TextView contentTextView = ViewUtil.findViewById("tv_content", contentView);

        //控制宽度，减少留白
        WindowManager.LayoutParams attributes = commonSimpleDialog.getWindow().getAttributes();
        // Width is the screen width less 72dp converted to pixels, which trims blank space at the
        // sides. Height wraps the content.
        attributes.width = mContext.getResources().getDisplayMetrics().widthPixels
                - ResourceUtil.dip2px(mContext, 72);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        commonSimpleDialog.getWindow().setAttributes(attributes);
        titleView.setText(ResourceUtil.getString(mContext, appInfo.free ? "dialog_title_third_party_download"
                : "dialog_title_third_party_pay"));
        downloadButton.setText(ResourceUtil.getString(mContext, appInfo.free ? "state_download"
                : "state_go_pay"));
        String downloadReportText = ResourceUtil.getString(mContext,
                appInfo.free ? "download_report_text" : "download_report_pay_text");
        String reportText = ResourceUtil.getString(mContext, "report_text");
        SpannableStringBuilder builder = new SpannableStringBuilder(downloadReportText);

        // The clickable range is the first occurrence of the report string inside the longer
        // message, so that string must appear in it. For example, a 4-character report text found
        // at index 10 spans 10 to 14.
        int start = downloadReportText.indexOf(reportText);
        int end = start + reportText.length();
        // LinkMovementMethod makes the TextView route taps to the ClickableSpan. Without it the
        // span is drawn but ignores taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping the span closes the notice and opens the complaint dialog, and it does not
        // continue the download.
        builder.setSpan(new TextClick(new Runnable() {
            @Override
            public void run() {
                commonSimpleDialog.dismiss();
                showComplainDialog(mContext, appInfo);
            }
        }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // It covers the same range as the click span, so only the tappable words are recolored.
        builder.setSpan(new ForegroundColorSpan(ResourceUtil.getcolor(mContext, "complain_sure_color")),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTextView.setText(builder);

        // The icon is center-cropped and then rounded with radius 12. default_icon shows while the
        // image loads and if loading fails.
        Glide.with(mContext)
                .load(appInfo.icon)
                .transform(new CenterCrop(), new GlideRoundTransform(mContext, 12))
                .error(ResourceUtil.getIdOfDrawable(mContext, "default_icon"))
                .placeholder(ResourceUtil.getIdOfDrawable(mContext, "default_icon"))
                .into(iconView);
        nameView.setText(appInfo.name);
        // The byte count is turned into a readable size such as 12.3 MB and dropped into the
        // localized template.
        fileSizeView.setText(
                String.format(ResourceUtil.getString(mContext, "download_file_size"),
                        Formatter.formatFileSize(mContext, appInfo.size))
        );
        versionView.setText(
                String.format(ResourceUtil.getString(mContext, "download_version_name"),
                        appInfo.versionName)
        );

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonSimpleDialog.dismiss();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonSimpleDialog.dismiss();
                // This is the only path that resumes the chain. It hands the game to the node that
                // intercept held back.
                nextNode.accept(appInfo);
            }
        });
        // Records that the notice was shown, tagged with the game's package name.
        HashMap<String, String> map = new HashMap<>();
        map.put("dialog_type", "弹窗");
        map.put("dialog_name", "第三方下载弹窗");
        map.put("game_packagename", appInfo.packageName);
        BiAction.reportDialogShow(map);
    }

    /**
     * Shows the complaint form for realInfo at 289 by 500.5 dp. The method is static, so it works
     * only from its arguments and the shared complainType.
     */
    public static void showComplainDialog(Context mContext, GameInfo realInfo) {
        final View inflate =
                View.inflate(mContext, ResourceUtil.getIdofLayout(mContext, "dialog_complain"), null);
        final Dialog dialog = new Dialog(mContext,
                ResourceUtil.getIdOfStyle(mContext, "theme_dialog_no_title2"));
        dialog.setContentView(inflate);
        dialog.show();
        dialog.getWindow().setLayout(ResourceUtil.dip2px(mContext, 289),
                ResourceUtil.dip2px(mContext, 500.5f));
        dialog.getWindow().setContentView(inflate);

        Spinner spinner = ViewUtil.findViewById("spinner", inflate);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions start at zero, and adding 1 makes the first entry type 1.
                complainType = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final EditText et_complain_content = ViewUtil.findViewById("et_complain_content", inflate);
        TextView tv_cancel = ViewUtil.findViewById("tv_cancel", inflate);
        TextView tv_commit = ViewUtil.findViewById("tv_commit", inflate);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a usable network the form stays open, so the user can try again.
                if (!NetworkStateUtils.ifNetUsable(mContext)) {
                    Toast.makeText(mContext,
                            ResourceUtil.getString(mContext, "net_unusable"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The method reference turns ThreadPool.ui into an Executor. The listener
                // callbacks arrive on an io thread, so every progress dialog and Toast change is
                // posted through this executor.
                final java.util.concurrent.Executor mainThreadExecutor = ThreadPool::ui;
                final CustomPsDialog customPsDialog = new CustomPsDialog(mContext);
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        customPsDialog.show("请稍后...");
                    }
                });

                // The package name is sent as the appId, along with the current complainType and
                // flag 2. The form closes as soon as the send is queued. The progress dialog stays
                // up until one of these callbacks dismisses it.
                sendComplain(mContext, realInfo.packageName, complainType, et_complain_content.getText().toString(),
                        2, new OnComplainListener() {
                            @Override
                            public void complainSuccess() {
                                mainThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        customPsDialog.dismiss();
                                        Toast.makeText(mContext,
                                                ResourceUtil.getString(mContext, "complain_success"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void complainFailure() {
                                mainThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        customPsDialog.dismiss();
                                        Toast.makeText(mContext,
                                                ResourceUtil.getString(mContext, "complain_failure"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                dialog.dismiss();
            }
        });
    }

    /**
     * Runs reportComplaint on the io pool and calls the listener on that same pool thread. If
     * reportComplaint throws, the exception is only printed and neither callback runs.
     */
    public static void sendComplain(final Context mContext, final String gameLib,
                                    final int complainType, final String content, final int flag,
                                    final OnComplainListener onComplainListener) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    if (reportComplaint(mContext, gameLib, complainType, content, flag)) {
                        onComplainListener.complainSuccess();
                    } else {
                        onComplainListener.complainFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the device form, adds the complaint fields with productId fixed to 2, and posts it.
     * It returns true only when the reply is JSON whose code is 1. An empty reply, unparsable
     * JSON, a missing or non-integer code, or any other code all give false.
     */
    public static boolean reportComplaint(Context context, String appId, int complainType, String complainContent, int flag) {
        Map<String, String> basicForm = getBasicForm(context);

        basicForm.put("appId", appId);
        basicForm.put("complainType", complainType + "");
        basicForm.put("flag", String.valueOf(flag));
        basicForm.put("productId", "2");
        try {
            // The content is URL-encoded before it goes into the form, so a space becomes +.
            basicForm.put("complainContent", URLEncoder.encode(complainContent, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, "reportComplaint: " + basicForm);

        String result = NetUtils.postForm("https://sdk.feedback.example/userfeedback.php", basicForm, null);
        LogUtil.d(TAG, "reportComplaint result: " + result);
        if (TextUtils.isEmpty(result)) {
            return false;
        }

        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            if (code == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Collects the channel, app version, user, device and OS fields that reportComplaint sends
     * with every complaint. A null or empty Android id is sent as an empty string.
     */
    public static Map<String, String> getBasicForm(Context context) {
        Map<String, String> formData = new HashMap<>();
        GameUtil gameUtil = GameUtil.getIntance();
        // Concatenating with an empty string turns each value into text for the string map.
        formData.put("chid", "" + DualaidApkInfo.getApkMainCh(context));
        formData.put("subchid", "" + DualaidApkInfo.getApkSubCh(context));
        formData.put("vc", "" + DualaidApkInfo.getApkVersion(context));

        String rid = VersionManager.getRid(context);
        String userId = VersionManager.getUserId(context);
        String aid = PhoneInfo.getAndroidId(context);

        formData.put("rid", rid);
        formData.put("uid", userId);
        formData.put("aid", TextUtils.isEmpty(aid) ? "" : aid);
        formData.put("packageName", gameUtil.getLauncherPackageName(context));
        formData.put("vn", DualaidApkInfo.getApkVersionName(context));
        formData.put("compver", "" + DualaidApkInfo.getCompVersion(context));
        formData.put("mainver", DualaidApkInfo.getCurrentMainVersion(context));
        formData.put("api", String.valueOf(Build.VERSION.SDK_INT));
        formData.put("release", Build.VERSION.RELEASE);
        try {
            // Each device string is URL-encoded, and then every + is replaced with %20, so spaces
            // go out as %20. A literal + was already encoded as %2B and is left alone. For
            // example, a model of "Pixel 7" becomes Pixel%207.
            formData.put("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            formData.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            formData.put("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            formData.put("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formData;
    }
    /**
     * A clickable span that runs the given Runnable when tapped. As an inner class, it keeps a
     * reference to the outer interceptor.
     */
    private class TextClick extends ClickableSpan {

        private Runnable mRunnable;

        public TextClick(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void onClick(View widget) {
            Log.d(TAG, "onClick: ");
            mRunnable.run();
        }
    }
    /**
     * Called by sendComplain on the io pool thread, not the UI thread.
     */
    public interface OnComplainListener {
        void complainSuccess();

        void complainFailure();
    }
}
