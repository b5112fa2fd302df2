/*
 * Shows one shared real-name verification dialog and enforces a daily limit of three submission
 * attempts, with the count stored in the "sp_config" preferences. Either showRealNameVerifyDialog
 * overload builds the dialog once per activity and resets the attempt count when the stored reset
 * time has passed. On a valid submit, each overload hands the name and ID number to the view model
 * or to a VerifyDialogCallback. Callers report each failed attempt through refreshLastCount, which
 * raises the count, schedules the next reset and rewrites the dialog text with the tries left. The
 * cached activity, dialog and two text views are shared by all of these calls.
 */
package com.galtenor.kxqp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.mibelor.na.R;
import com.galtenor.feedback.impl.utils.DensityUtil;
import com.galtenor.kxqp.antiaddiction.AccelerateViewModel;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.util.Calendar;

public class RealNameAuthenticationDialogUtil {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static RealNameAuthenticationDialogUtil sInstance = null;
    /**
     * The activity the current dialog was built for; it is compared on each show call to decide
     * whether to rebuild.
     */
    private Activity mActivity;
    private Dialog mRealNameVerifyDialog;
    /**
     * Cached so that updateDialogUI can reveal the error line and rewrite the rules text after a
     * failure reported later from outside the dialog.
     */
    private TextView mErrorMsgTv;
    private TextView mContentTv;
    public static final String H5_PROTOCOL = "https://accel.example/identify-agreement";

    private RealNameAuthenticationDialogUtil() {
    }

    public static RealNameAuthenticationDialogUtil getInstance() {
        if (sInstance == null) {
            synchronized (RealNameAuthenticationDialogUtil.class) {
                if (sInstance == null) {
                    sInstance = new RealNameAuthenticationDialogUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Closes the dialog only while its activity is alive, and clears the cached views only if the
     * dialog was actually showing. If the dialog was dismissed some other way, its dismiss
     * listener has already set mActivity to null, so this call returns at the first check.
     */
    public void dismissDialog() {
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (mRealNameVerifyDialog != null && mRealNameVerifyDialog.isShowing()) {
            mRealNameVerifyDialog.dismiss();
            mRealNameVerifyDialog = null;
            mErrorMsgTv = null;
            mContentTv = null;
        }
    }

    /**
     * Rebuilds the dialog when the activity differs from the cached one or no dialog exists, then
     * shows it unless it is already showing. A repeat call for the same live activity reuses the
     * existing dialog, keeping any typed text. A valid submit goes to the view model together with
     * gameInfo.
     */
    public void showRealNameVerifyDialog(Activity activity, final AccelerateViewModel viewModel, final GameInfo gameInfo) {
        if (mActivity != activity || mRealNameVerifyDialog == null) {
            mActivity = activity;
            mRealNameVerifyDialog = new Dialog(activity, R.style.theme_dialog_no_title2);

            View dialogView = LayoutInflater.from(activity).inflate(R.layout.real_name_authentication_dialog_layout, null);
            mContentTv = dialogView.findViewById(R.id.content_tv);
            mContentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
            TextView titleView = dialogView.findViewById(R.id.title_tv);
            EditText realNameEt = dialogView.findViewById(R.id.real_name_et);
            EditText idNumberEt = dialogView.findViewById(R.id.id_number_et);
            // Only the raw input type is set, which chooses a numeric keyboard without adding a
            // digits-only key listener to the field.
            idNumberEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            TextView commitTv = dialogView.findViewById(R.id.commit_tv);
            titleView.setText(R.string.real_name_authentication_title);
            TextView errorMsgTv = dialogView.findViewById(R.id.error_msg_tv);
            mErrorMsgTv = errorMsgTv;

            //协议设置
            String stringProtocol = activity.getString(R.string.agree_real_name_protocol);
            SpannableString spannableString = new SpannableString(stringProtocol);
            // The clickable range runs from the first 《 to the end of the text, so the resource
            // string must contain 《. Otherwise indexOf returns -1 and setSpan rejects the negative
            // start.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent t = new Intent(activity, CommonWebActivity.class);
                    t.putExtra("src", 3);
                    t.putExtra("url", H5_PROTOCOL);
                    activity.startActivity(t);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the default link underline and draws the agreement title in the link
                    // colour instead.
                    ds.setUnderlineText(false);
                    ds.setColor(activity.getResources().getColor(R.color.cor_4b76fb));
                }
            }, stringProtocol.indexOf("《"), stringProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            CheckBox mCheckBox = dialogView.findViewById(R.id.check_box);
            TextView tv_real_name_info = dialogView.findViewById(R.id.tv_real_name_info);
            LinearLayout ll_protocol = dialogView.findViewById(R.id.ll_protocol);
            // LinkMovementMethod is what passes taps on the ClickableSpan through to onClick;
            // without it the span would only be styled.
            tv_real_name_info.setMovementMethod(LinkMovementMethod.getInstance());
            tv_real_name_info.setText(spannableString);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });


            commitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in this order: agreement ticked, then the daily limit, then both
                    // fields non-empty. Only when all three pass is the error line hidden and the
                    // request sent. In this overload, reaching the limit leaves the dialog open.
                    if(!mCheckBox.isChecked()){
                        Toast.makeText(activity, R.string.please_check_real_name_protocol, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isBeyondCommitCount(activity)) {
                        Toast.makeText(activity, R.string.over_test_times, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String str_name = realNameEt.getText().toString();
                    String str_id_number = idNumberEt.getText().toString();
                    if (TextUtils.isEmpty(str_name) || TextUtils.isEmpty(str_id_number)) {
                        // An empty name or ID number shows the error line and sends nothing,
                        // without counting an attempt.
                        errorMsgTv.setVisibility(View.VISIBLE);
                        return;
                    }
                    errorMsgTv.setVisibility(View.GONE);
                    viewModel.requestForRealNameAuthentication(activity, str_name, str_id_number, gameInfo);
                }
            });

            // 设置dialog内容
            mRealNameVerifyDialog.setContentView(dialogView);
            mRealNameVerifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the activity here makes the next show call build a fresh dialog,
                    // even for the same activity.
                    mActivity = null;
                }
            });
            Window menuWindow = mRealNameVerifyDialog.getWindow();
            if(menuWindow!=null){
                WindowManager.LayoutParams lp = menuWindow.getAttributes();
                // The dialog width is the screen width minus 60 dp converted to pixels, and the
                // height wraps its content.
                lp.width = activity.getResources().getDisplayMetrics().widthPixels- DensityUtil.dip2px(activity,60);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                menuWindow.setAttributes(lp);
            }

            // The stored value is the reset time written by refreshCommitTime. With no stored
            // value, the default 0 is always in the past, so the count starts at 0. After that
            // midnight passes, the count returns to 0 whenever the dialog is built.
            long commitTimes = SpUtils.getInstance(activity,"sp_config").getLong("sp_key_last_time_identification_authentication",0L);
            if(System.currentTimeMillis() > commitTimes) {
                SpUtils.getInstance(activity,"sp_config").putInt("sp_key_real_name_commit_times", 0);
            }
        }
        if (mRealNameVerifyDialog != null && !mRealNameVerifyDialog.isShowing()) {
            mRealNameVerifyDialog.show();
        }
    }

    /**
     * Builds the same dialog as the overload above, but a valid submit goes to callback.onConfirm
     * instead of the view model.
     */
    public void showRealNameVerifyDialog(Activity activity, final VerifyDialogCallback callback) {
        if (mActivity != activity || mRealNameVerifyDialog == null) {
            mActivity = activity;
            mRealNameVerifyDialog = new Dialog(activity, R.style.theme_dialog_no_title2);

            View dialogView = LayoutInflater.from(activity).inflate(R.layout.real_name_authentication_dialog_layout, null);
            mContentTv = dialogView.findViewById(R.id.content_tv);
            mContentTv.setText(Html.fromHtml(activity.getString(R.string.real_name_authentication_rules)));
            TextView titleView = dialogView.findViewById(R.id.title_tv);
            EditText realNameEt = dialogView.findViewById(R.id.real_name_et);
            EditText idNumberEt = dialogView.findViewById(R.id.id_number_et);
            idNumberEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            TextView commitTv = dialogView.findViewById(R.id.commit_tv);
            titleView.setText(R.string.real_name_authentication_title);
            TextView errorMsgTv = dialogView.findViewById(R.id.error_msg_tv);
            mErrorMsgTv = errorMsgTv;

            //协议设置
            String stringProtocol = activity.getString(R.string.agree_real_name_protocol);
            SpannableString spannableString = new SpannableString(stringProtocol);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent t = new Intent(activity, CommonWebActivity.class);
                    t.putExtra("src", 3);
                    t.putExtra("url", H5_PROTOCOL);
                    activity.startActivity(t);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(activity.getResources().getColor(R.color.cor_4b76fb));
                }
            }, stringProtocol.indexOf("《"), stringProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            CheckBox mCheckBox = dialogView.findViewById(R.id.check_box);
            TextView tv_real_name_info = dialogView.findViewById(R.id.tv_real_name_info);
            LinearLayout ll_protocol = dialogView.findViewById(R.id.ll_protocol);
            tv_real_name_info.setMovementMethod(LinkMovementMethod.getInstance());
            tv_real_name_info.setText(spannableString);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });


            commitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mCheckBox.isChecked()){
                        Toast.makeText(activity, R.string.please_check_real_name_protocol, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isBeyondCommitCount(activity)) {
                        Toast.makeText(activity, R.string.over_test_times, Toast.LENGTH_SHORT).show();
                        // Unlike the view-model overload, reaching three attempts here also closes
                        // the dialog.
                        dismissDialog();
                        return;
                    }
                    String str_name = realNameEt.getText().toString();
                    String str_id_number = idNumberEt.getText().toString();
                    if (TextUtils.isEmpty(str_name) || TextUtils.isEmpty(str_id_number)) {
                        errorMsgTv.setVisibility(View.VISIBLE);
                        return;
                    }
                    errorMsgTv.setVisibility(View.GONE);
                    callback.onConfirm(str_name, str_id_number);
                }
            });

            // 设置dialog内容
            mRealNameVerifyDialog.setContentView(dialogView);
            mRealNameVerifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mActivity = null;
                }
            });
            Window menuWindow = mRealNameVerifyDialog.getWindow();
            if(menuWindow!=null){
                WindowManager.LayoutParams lp = menuWindow.getAttributes();
                lp.width = activity.getResources().getDisplayMetrics().widthPixels- DensityUtil.dip2px(activity,60);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                menuWindow.setAttributes(lp);
            }


            long commitTimes = SpUtils.getInstance(activity,"sp_config").getLong("sp_key_last_time_identification_authentication",0L);
            if(System.currentTimeMillis() > commitTimes) {
                SpUtils.getInstance(activity,"sp_config").putInt("sp_key_real_name_commit_times", 0);
            }
        }
        if (mRealNameVerifyDialog != null && !mRealNameVerifyDialog.isShowing()) {
            mRealNameVerifyDialog.show();
        }
    }


    /**
     * True once three attempts have been counted. The count falls back to 0 only when a dialog is
     * built after the stored reset time.
     */
    private boolean isBeyondCommitCount(Context context) {
        int commitTimes = SpUtils.getInstance(context,"sp_config").getInt("sp_key_real_name_commit_times",0);
        return commitTimes >= 3;
    }

    @SuppressLint("StringFormatMatches")
    public void toastFailed(Context context){
        // Tries left are 3 minus the stored count, floored at 0. For example, a count of 1 puts 2
        // into the failure text, while a count of 3 or more picks the separate message with no
        // number.
        int commitTimes = SpUtils.getInstance(context,"sp_config").getInt("sp_key_real_name_commit_times",0);
        int times = 3 - commitTimes;
        if(times < 0){
            times = 0;
        }
        if(times == 0){
            Toast.makeText(context, R.string.real_name_verify_failed2, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, String.format(context.getString(R.string.real_name_verify_failed), times), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下一个一天计数重新进行
     */
    public static void refreshCommitTime(Context context){
        // Stores the start of the next day: today's date with hour, minute and second set to zero,
        // plus one day. For example, any time today yields 00:00:00 of tomorrow in local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.add(Calendar.DATE,1);
        SpUtils.getInstance(context,"sp_config").putLong("sp_key_last_time_identification_authentication",calendar.getTimeInMillis());
    }

    /**
     * Called for each failed attempt: the count is read, incremented and saved. Only the first
     * attempt of a cycle (0 to 1) sets the reset time, so later failures do not push it back. The
     * dialog then shows its error line and the warning text with the tries left.
     */
    public void refreshLastCount(Activity activity){
        int commitTimes = SpUtils.getInstance(activity,"sp_config").getInt("sp_key_real_name_commit_times",0);
        commitTimes++;
        if(commitTimes == 1){
            refreshCommitTime(activity);
        }
        SpUtils.getInstance(activity,"sp_config").putInt("sp_key_real_name_commit_times",commitTimes);
        updateDialogUI(activity,R.string.real_name_authentication_rules_with_warn);
    }

    public void updateDialogUI(Activity activity, @StringRes int resId){
        // Does nothing for a missing or finishing activity. Otherwise it reveals the cached error
        // line and rewrites the content view if one is cached.
        if(activity == null || activity.isFinishing()){
            return;
        }
        if(mErrorMsgTv!=null){
            mErrorMsgTv.setVisibility(View.VISIBLE);
        }
        if(mContentTv!=null){
            setContentTv(activity, resId);
        }
    }

    private void setContentTv(Context context, @StringRes int resId) {
        // resId must hold one format placeholder, which receives the tries left, and the result is
        // parsed as HTML like the initial rules text. For example, after two counted attempts the
        // placeholder receives 1.
        int commitTimes = SpUtils.getInstance(context,"sp_config").getInt("sp_key_real_name_commit_times",0);
        int times = 3 - commitTimes;
        if (times < 0) {
            times = 0;
        }
        String tips = String.format(context.getString(resId), times);
        mContentTv.setText(Html.fromHtml(tips));
    }

    /**
     * Receives the non-empty name and ID number from the callback overload. Counting the attempt
     * is left to refreshLastCount.
     */
    public interface VerifyDialogCallback{
        void onConfirm(String realName, String idNumber);
    }
}
