/*
 * Shows a real-name verification dialog in four variants from one shared singleton. Two variants
 * ask for a name and an ID number, and two ask for an ID-card image, which is uploaded through
 * AliOssUploader before submitting. Each show method checks the stored activity and dialog fields:
 * a matching activity with a live dialog means the existing dialog is shown again, and anything
 * else builds a new one. A submission goes either to the caller's SubmitListener or, in the game
 * variants, to AccelerateViewModel.verifyRealName after a BiReporter event. The picked image path
 * is kept in the shared idCardPath field between the picker callback and the commit click.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import abtest.AbUtil;
import ab.DisplayUtil;
import app.accelerate.AccelerateViewModel;
import kotlin.jvm.functions.Function1;
import app.image.picker.ImageManager;
import app.boot.SiYuHelper;
import app.stats3.BiReporter;
import account.dialog.UserManager;
import wx.assistant.SiYuEntryManager;
import kotlin.Unit;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.images.bean.ImageInformation;

import java.util.HashMap;

public class RealNameDialog {
    /**
     * Built once when the class loads, by joining the https scheme, ServerUrls.domain and a fixed
     * path; every agreement link in the four dialogs opens this address.
     */
    public static final String AGREEMENT_URL = "https://" + ServerUrls.domain + "/identify-agreement";
    /**
     * Volatile so that a thread reading a non-null instance in the unlocked check of getInstance
     * sees a fully constructed object.
     */
    public static volatile RealNameDialog instance;

    public static RealNameDialog getInstance() {
        // The first check avoids taking the lock once the singleton exists; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (RealNameDialog.class) {
                if (instance == null) {
                    instance = new RealNameDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Acts as the reuse key for the show methods: a second call with the same activity while a
     * dialog is set shows that dialog again instead of building a new one. The dismiss listeners
     * and dismissDialog reset it to null.
     */
    public Activity activity;
    /**
     * Holds whichever of the four dialog variants was built last; only dismissDialog sets it back
     * to null.
     */
    public Dialog dialog;
    public TextView titleText;
    public TextView messageText;

    //实名认证回调
    public interface SubmitListener {
        /**
         * The text dialog calls this with the typed name and ID number and an empty URL. The image
         * dialog calls it with two empty strings and the uploaded image URL, so a receiver can
         * tell the cases apart by which arguments are empty.
         */
        void onSubmit(String name, String idNumber, String idCardUrl);
    }

    //身份证上传状态监听
    public interface UploadStateListener {
        /**
         * In the shown code this is called only when the upload reports failure; on success the
         * listener is left showing loading.
         */
        void hideLoading();
        /**
         * Called just before the upload starts, and only after the checkbox and image checks have
         * passed.
         */
        void showLoading();
    }

    /**
     * An empty string means no image has been chosen. The pick callbacks set it, the image dialogs
     * reset it to empty when they are built, and the commit handlers read it.
     */
    public String idCardPath = "";

    //关闭弹窗
    public void dismissDialog() {
        // Dismissing is skipped when the activity is null, finishing or destroyed, because
        // removing a window whose activity is gone throws. The fields are cleared either way.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Clearing the fields means the next show call never matches the reuse check and always
        // builds a fresh dialog, even when dismissal was skipped above.
        dialog = null;
        titleText = null;
        messageText = null;
        activity = null;
    }

    //显示实名认证弹窗
    public void showRealNameDialog(Activity activity, SubmitListener submitListener) {
        //同一个activity id like same and the dialog isn't dismiss
        if (this.activity == activity && dialog != null) {
        } else {
            // Reached when a different activity is passed or no dialog exists, so a whole new
            // dialog replaces the field; the old dialog object is not dismissed here.
            this.activity = activity;
            dialog = new Dialog(activity, R.style.theme_dialog_no_title2);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.real_name_authentication_dialog_layout, null);
            TextView titleTv = view.findViewById(R.id.title_tv);
            TextView contentTv = view.findViewById(R.id.content_tv);
            // The rules text comes from one of three string resources. The AB variants are
            // consulted only when the "vipbought" entry is visible and the lucky draw is open:
            // group 2 is tried first, then group 3, and otherwise the default rules are used. The
            // other three methods check the "identification" entry instead.
            if (SiYuEntryManager.Companion.getOrCreate(activity).isEntryVisible("vipbought") &&
                    SiYuHelper.isLuckyDrawOpened(activity)) {
                if (AbUtil.isAbEffective("AH", 2)) {
                    // The resource text is parsed as HTML, so any markup in it renders as styled
                    // text rather than literal tags.
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules_si_yu1)));
                } else if (AbUtil.isAbEffective("AH", 3)) {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules_si_yu2)));
                } else {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
                }
            } else {
                contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
            }
            EditText realNameEt = view.findViewById(R.id.real_name_et);
            EditText idNumberEt = view.findViewById(R.id.id_number_et);
            // setRawInputType only asks for a numeric keyboard. Unlike setInputType it installs no
            // digit-only key listener, so other characters can still be entered.
            idNumberEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            TextView commitTv = view.findViewById(R.id.commit_tv);
            titleTv.setText(R.string.real_name_authentication_title);
            TextView errorMsgTv = view.findViewById(R.id.error_msg_tv);
            String protocol = activity.getString(R.string.agree_real_name_protocol);
            SpannableString spannableString = new SpannableString(protocol);
            // Tapping the link opens CommonWebActivity with a source extra of 3 and the agreement
            // address. The span captures this call's activity, not the field, so it keeps working
            // after the field is cleared.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, CommonWebActivity.class);
                    intent.putExtra("src", 3);
                    intent.putExtra("url",AGREEMENT_URL);
                    activity.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(activity.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            // The link runs from the first 《 to the end of the text. For a text like "agree 《X》"
            // it covers "《X》", closing mark included. If the text has no 《, no span is set and the
            // line shows as plain, unclickable text.
            if (protocol.contains("《")) {
                spannableString.setSpan(clickableSpan, protocol.indexOf("《"), protocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            CheckBox checkBox = view.findViewById(R.id.check_box);
            TextView tvRealName = view.findViewById(R.id.tv_real_name_info);
            LinearLayout llProtocol = view.findViewById(R.id.ll_protocol);
            // A ClickableSpan receives taps only when the TextView has LinkMovementMethod, so
            // without this line the agreement link would not open.
            tvRealName.setMovementMethod(LinkMovementMethod.getInstance());
            tvRealName.setText(spannableString);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            });
            // The order of checks is agreement checkbox, then empty fields, then submit. A failed
            // check returns before the listener runs, and a successful submit leaves the dialog
            // open for the caller to close.
            commitTv.setOnClickListener(v -> {
                if (!checkBox.isChecked()) {
                    Toast.makeText(activity, R.string.please_check_real_name_protocol, Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = realNameEt.getText().toString();
                String idNumber = idNumberEt.getText().toString();
                // isEmpty only rejects zero length, so input made only of spaces gets through.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
                    errorMsgTv.setVisibility(View.VISIBLE);
                    return;
                }
                errorMsgTv.setVisibility(View.GONE);
                submitListener.onSubmit(name, idNumber, "");
            });
            dialog.setContentView(view);
            // Only the activity is cleared on dismiss, which makes the next show call build a new
            // dialog even for the same activity. The dialog field keeps pointing at the dismissed
            // dialog.
            dialog.setOnDismissListener(dialog -> this.activity = null);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The window width is the screen width minus 60 dp. For example, if dip2px gives
                // 180 px for 60 dp on a 1080 px wide screen, the dialog is 900 px wide. The height
                // wraps its content.
                int padding = DisplayUtil.dip2px(activity, 60.0F);
                lp.width = activity.getResources().getDisplayMetrics().widthPixels - padding;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        }
        // Runs for both the reused and the newly built dialog; the isShowing check stops a dialog
        // that is already visible from being shown twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    //显示游戏页面的实名认证弹窗
    public void showRealNameDialogWithGame(Activity activity, AccelerateViewModel accelerateViewModel, String curPage,
                                   GameInfo game) {
        //同一个activity id like same and the dialog isn't dismiss
        if (this.activity == activity && dialog != null) {
        } else {
            // Builds the same layout as showRealNameDialog, but a successful commit reports to
            // BiReporter and calls verifyRealName directly instead of a caller's listener.
            this.activity = activity;
            dialog = new Dialog(activity, R.style.theme_dialog_no_title2);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.real_name_authentication_dialog_layout, null);
            TextView titleTv = view.findViewById(R.id.title_tv);
            TextView contentTv = view.findViewById(R.id.content_tv);
            // Chooses the rules text the same way as the text dialog, except that the visibility
            // check uses the "identification" entry.
            if (SiYuEntryManager.Companion.getOrCreate(activity).isEntryVisible("identification") &&
                    SiYuHelper.isLuckyDrawOpened(activity)) {
                if (AbUtil.isAbEffective("AH", 2)) {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules_si_yu1)));
                } else if (AbUtil.isAbEffective("AH", 3)) {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules_si_yu2)));
                } else {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
                }
            } else {
                contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
            }
            EditText realNameEt = view.findViewById(R.id.real_name_et);
            EditText idNumberEt = view.findViewById(R.id.id_number_et);
            idNumberEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            TextView commitTv = view.findViewById(R.id.commit_tv);
            titleTv.setText(R.string.real_name_authentication_title);
            TextView errorMsgTv = view.findViewById(R.id.error_msg_tv);
            String protocol = activity.getString(R.string.agree_real_name_protocol);
            SpannableString spannableString = new SpannableString(protocol);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, CommonWebActivity.class);
                    intent.putExtra("src", 3);
                    intent.putExtra("url",AGREEMENT_URL);
                    activity.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(activity.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            if (protocol.contains("《")) {
                spannableString.setSpan(clickableSpan, protocol.indexOf("《"), protocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            CheckBox checkBox = view.findViewById(R.id.check_box);
            TextView tvRealName = view.findViewById(R.id.tv_real_name_info);
            LinearLayout llProtocol = view.findViewById(R.id.ll_protocol);
            tvRealName.setMovementMethod(LinkMovementMethod.getInstance());
            tvRealName.setText(spannableString);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            });
            commitTv.setOnClickListener(v -> {
                if (!checkBox.isChecked()) {
                    Toast.makeText(activity, R.string.please_check_real_name_protocol, Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = realNameEt.getText().toString();
                String idNumber = idNumberEt.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
                    errorMsgTv.setVisibility(View.VISIBLE);
                    return;
                }
                errorMsgTv.setVisibility(View.GONE);

                // The event is sent before verifyRealName is called, and it always records
                // success, whatever the verification result turns out to be.
                HashMap<String, String> maps = new HashMap<>();
                maps.put("current_page", curPage);
                maps.put("content_type", "实名认证");
                maps.put("current_situation", "调用发送api");
                maps.put("is_succeed", "成功");
                BiReporter.reportSendContent(maps);

                // Passes the typed name and ID number with an empty image URL, plus the game this
                // page was opened for.
                accelerateViewModel.verifyRealName(activity,
                        name,
                        idNumber,
                        "",
                        game);
            });
            dialog.setContentView(view);
            // Clearing the activity here means a later call for the same page builds a fresh
            // dialog with a new game and view model.
            dialog.setOnDismissListener(dialog -> this.activity = null);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                int padding = DisplayUtil.dip2px(activity, 60.0F);
                lp.width = activity.getResources().getDisplayMetrics().widthPixels - padding;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Saves the chosen image path in idCardPath so the commit handler can find it, then loads the
     * image into the card view with Glide so the user sees what was picked.
     */
    private void applyIdCardImage(ImageView iv_id_card,
                         ImageInformation info
                         ) {
        idCardPath = info.path;
        Glide.with(iv_id_card).load(info.path).into(iv_id_card);
    }

    /**
     * Opens the image picker through ImageManager; the picker's result callback hands the chosen
     * image to applyIdCardImage.
     */
    private void pickIdCardImage(Activity activity,
                             ImageView iv_id_card, View v) {

        ImageManager.getInstance().startSelectActivity(activity, resultInfo -> {
            applyIdCardImage(iv_id_card, resultInfo);
        });
    }

    //显示身份证上传弹窗
    public void showIdCardDialog(Activity activity, SubmitListener submitListener,
                                 UploadStateListener uploadStateListener) {
        // Uses the same reuse rule as the text dialogs: the same activity with a set dialog skips
        // building and only shows it.
        if (this.activity == activity && dialog != null) {
        } else {
            this.activity = activity;
            dialog = new Dialog(activity, R.style.theme_dialog_no_title2);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.real_name_authentication_dialog_layout2, null);
            // Resetting the path stops an image chosen in an earlier dialog from counting as
            // uploaded in this new one.
            idCardPath = "";
            TextView contentTv = view.findViewById(R.id.content_tv);
            if (SiYuEntryManager.Companion.getOrCreate(activity).isEntryVisible("identification") &&
                    SiYuHelper.isLuckyDrawOpened(activity)) {
                if (AbUtil.isAbEffective("AH", 2)) {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules_si_yu1)));
                } else if (AbUtil.isAbEffective("AH", 3)) {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules_si_yu2)));
                } else {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
                }
            } else {
                contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
            }
            TextView commitTv = view.findViewById(R.id.commit_tv);
            String protocol = activity.getString(R.string.agree_real_name_protocol);
            SpannableString spannableString = new SpannableString(protocol);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, CommonWebActivity.class);
                    intent.putExtra("src", 3);
                    intent.putExtra("url",AGREEMENT_URL);
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(activity.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            if (protocol.contains("《")) {
                spannableString.setSpan(clickableSpan, protocol.indexOf("《"), protocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            CheckBox checkBox = view.findViewById(R.id.check_box);
            TextView tvRealName = view.findViewById(R.id.tv_real_name_info);
            ImageView iv_id_card = view.findViewById(R.id.iv_id_card);

            tvRealName.setMovementMethod(LinkMovementMethod.getInstance());
            tvRealName.setText(spannableString);
            // Each tap on the card image opens the picker again; a later pick replaces idCardPath
            // and the preview.
            iv_id_card.setOnClickListener(v -> {
                pickIdCardImage(activity, iv_id_card, v);
            });

            // The checks run in order: agreement checkbox, then a chosen image. Only when both
            // pass does loading start and the upload begin.
            commitTv.setOnClickListener(v -> {
                if (!checkBox.isChecked()) {
                    Toast.makeText(activity, R.string.please_check_real_name_protocol, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idCardPath.isEmpty()) {
                    Toast.makeText(activity, R.string.upload_id_card, Toast.LENGTH_SHORT).show();
                    return;
                }

                uploadStateListener.showLoading();
                // Uploads the local file under the current user id. The callback gets the
                // resulting URL string, where an empty string means the upload failed.
                AliOssUploader.uploadImage(activity, idCardPath,
                        UserManager.getUserId(activity), new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String s) {
                                // On failure, loading is hidden and a toast is shown, and the
                                // dialog stays open for another try with the same idCardPath.
                                if (s.isEmpty()) {
                                    uploadStateListener.hideLoading();
                                    Toast.makeText(activity, R.string.upload_id_card_fail, Toast.LENGTH_SHORT).show();
                                } else {
                                    // On success, the uploaded URL goes to the listener as the
                                    // third argument, with the name and ID number left empty.
                                    submitListener.onSubmit("", "", s);
                                }
                                // Nothing uses the Unit result of this callback, so it returns
                                // null.
                                return null;
                            }
                        });
            });
            dialog.setContentView(view);
            // Besides clearing the activity, dismissal calls ImageManager.clearCallbacks, so the
            // picker callbacks last no longer than this dialog.
            dialog.setOnDismissListener(dialog -> {
                this.activity = null;
                ImageManager.getInstance().clearCallbacks();
            });
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                int padding = DisplayUtil.dip2px(activity, 60.0F);
                lp.width = activity.getResources().getDisplayMetrics().widthPixels - padding;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    //显示游戏页面的身份证上传弹窗
    public void showIdCardDialogWithGame(Activity activity,
            AccelerateViewModel accelerateViewModel, String curPage, GameInfo game,
            UploadStateListener uploadStateListener) {
        if (this.activity == activity && dialog != null) {
        } else {
            // Builds the same image layout as showIdCardDialog; after a successful upload it
            // reports and verifies directly instead of calling a SubmitListener.
            this.activity = activity;
            dialog = new Dialog(activity, R.style.theme_dialog_no_title2);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.real_name_authentication_dialog_layout2, null);
            // Cleared for the same reason as in showIdCardDialog: a path picked earlier must not
            // satisfy this dialog's image check.
            idCardPath = "";
            TextView contentTv = view.findViewById(R.id.content_tv);
            if (SiYuEntryManager.Companion.getOrCreate(activity).isEntryVisible("identification") &&
                    SiYuHelper.isLuckyDrawOpened(activity)) {
                if (AbUtil.isAbEffective("AH", 2)) {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules_si_yu1)));
                } else if (AbUtil.isAbEffective("AH", 3)) {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules_si_yu2)));
                } else {
                    contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
                }
            } else {
                contentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
            }
            TextView commitTv = view.findViewById(R.id.commit_tv);
            String protocol = activity.getString(R.string.agree_real_name_protocol);
            SpannableString spannableString = new SpannableString(protocol);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, CommonWebActivity.class);
                    intent.putExtra("src", 3);
                    intent.putExtra("url",AGREEMENT_URL);
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(activity.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            if (protocol.contains("《")) {
                spannableString.setSpan(clickableSpan, protocol.indexOf("《"), protocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            CheckBox checkBox = view.findViewById(R.id.check_box);
            TextView tvRealName = view.findViewById(R.id.tv_real_name_info);
            ImageView iv_id_card = view.findViewById(R.id.iv_id_card);

            tvRealName.setMovementMethod(LinkMovementMethod.getInstance());
            tvRealName.setText(spannableString);
            iv_id_card.setOnClickListener(v -> {
                // pickIdCardImageAlt has the same body as pickIdCardImage, so picking behaves the
                // same as in showIdCardDialog.
                pickIdCardImageAlt(activity, iv_id_card, v);
            });

            commitTv.setOnClickListener(v -> {
                if (!checkBox.isChecked()) {
                    Toast.makeText(activity, R.string.please_check_real_name_protocol, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idCardPath.isEmpty()) {
                    Toast.makeText(activity, R.string.upload_id_card, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Shown before the upload starts; in this variant it is hidden only in the failure
                // branch of the callback.
                uploadStateListener.showLoading();
                AliOssUploader.uploadImage(activity, idCardPath,
                        UserManager.getUserId(activity), new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String s) {
                                if (s.isEmpty()) {
                                    uploadStateListener.hideLoading();
                                    Toast.makeText(activity, R.string.upload_id_card_fail, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Unlike the text variant, the event is sent only after the
                                    // upload has returned a non-empty URL.
                                    HashMap<String, String> maps = new HashMap<>();
                                    maps.put("current_page", curPage);
                                    maps.put("content_type", "实名认证");
                                    maps.put("current_situation", "调用发送api");
                                    maps.put("is_succeed", "成功");
                                    BiReporter.reportSendContent(maps);

                                    // The name and ID number are empty here; the uploaded image
                                    // URL is the only identity data passed along with the game.
                                    accelerateViewModel.verifyRealName(activity,
                                            "",
                                            "",
                                            s,
                                            game);
                                }
                                return null;
                            }
                        });
            });
            dialog.setContentView(view);
            // Clears the activity and the ImageManager callbacks, as the non-game image dialog
            // does.
            dialog.setOnDismissListener(dialog -> {
                this.activity = null;
                ImageManager.getInstance().clearCallbacks();
            });
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                int padding = DisplayUtil.dip2px(activity, 60.0F);
                lp.width = activity.getResources().getDisplayMetrics().widthPixels - padding;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Same body as applyIdCardImage: stores the path in the shared idCardPath field for the commit
     * check and shows the image in the card view.
     */
    private void applyIdCardImageCallback(ImageView iv_id_card,
                                  ImageInformation info
    ) {
        idCardPath = info.path;
        Glide.with(iv_id_card).load(info.path).into(iv_id_card);
    }

    /**
     * Starts the ImageManager picker and sends its result to applyIdCardImageCallback, which
     * updates idCardPath and the preview.
     */
    private void pickIdCardImageAlt(Activity activity,
                                 ImageView iv_id_card, View v) {

        ImageManager.getInstance().startSelectActivity(activity, resultInfo -> {
            applyIdCardImageCallback(iv_id_card, resultInfo);
        });
    }
}
