/*
 * Runs a phone-verified account deletion screen. onCreate reads the rid and phone number from the
 * launching intent, shows a notice with one phrase colored red, shows the masked phone, and sets
 * up the verification-code widget. Calling submit on the bound MaskedPhoneText leads to
 * validateAndSubmit, which checks network, phone, verification code and the agreement checkbox in
 * that order and stops at the first failure with a toast. Only when all pass does requestDestroy
 * show the loading dialog and pass a JSON string to the DestroyPresenter, which was given this
 * activity; the CompletionListener callbacks onSuccess and onError each dismiss that dialog first.
 */
package com.galtenor.user.account.ui.destroy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;

import account.databinding.AccountDestroyBinding;
import account.dialog.BackgroundUtil;
import account.dialog.NetworkUtil;
import com.galtenor.user.account.util.FormatUtil;
import account.presenter.DestroyPresenter;
import com.galtenor.user.account.controls.processor.LoginVerifyCodeProcessor;

import app.callback2.CompletionListener;
import app.callback2.RequestParams;
import app.callback2.StringListener;

import ui.loading.LoadingDialog;

/**
 * 账号注销
 */
public class ActivityAccountDestroy extends AppCompatActivity implements CompletionListener {
    /**
     * Read from the "key_rid" extra, 0 when absent, and sent through putRid in the deletion
     * request.
     */
    public int rid;

    /**
     * Starts the screen for a result, so the caller sees RESULT_OK after onSuccess; the extra keys
     * must match the ones onCreate reads.
     */
    public static void start(Activity from, int requestCode, int rid, String phoneNumber) {
        Intent intent = new Intent(from, ActivityAccountDestroy.class);
        intent.putExtra("key_rid", rid);
        intent.putExtra("key_phone_number", phoneNumber);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * From the "key_phone_number" extra; it is masked for display, given to the code checker,
     * checked by isPhoneValid and sent as "username".
     */
    public String phoneNumber;
    public AccountDestroyBinding binding;
    /**
     * Takes the request JSON through onResult in requestDestroy.
     */
    public StringListener destroyRequester;

    /**
     * Created on the first showLoading and reused afterwards; null until then, which
     * dismissLoading tolerates.
     */
    public LoadingDialog loadingDialog;

    public Context activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the background setup at the end of onCreate reads resources through
        // it.
        activity = this;
        destroyRequester = new DestroyPresenter(this);
        binding = DataBindingUtil.setContentView(this, R.layout.account_activity_destory);
        Intent intent = getIntent();
        // Without an intent, rid stays 0 and phoneNumber stays null.
        if (intent != null) {
            rid = intent.getIntExtra("key_rid", 0);
            phoneNumber = intent.getStringExtra("key_phone_number");
        }
        String appName = getString(R.string.app_name);
        // Both format arguments get the app name.
        String noticeText = String.format(getString(R.string.account_destroy_result_tip), appName, appName);
        String highLightText = getString(R.string.account_destroy_result_tip_highLight);
        SpannableString ss = new SpannableString(noticeText);
        ForegroundColorSpan redColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        // The red span covers the first occurrence only: for notice "abcXYZ" and highlight "XYZ"
        // it spans 3 to 6, and a missing highlight (-1) leaves the text uncolored.
        int startIndex = noticeText.indexOf(highLightText);
        if (startIndex != -1) {
            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the red color,
            // while text inserted at its end does not.
            ss.setSpan(redColorSpan, startIndex, startIndex + highLightText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        binding.tvNotice.setText(ss);
        binding.setViewModel(new MaskedPhoneText().setMaskedPhone(phoneNumber));
        // isVerifyCodeValid later reads this checker's status, so it needs the phone and processor
        // set here.
        binding.codeChecker.setPhoneNum(phoneNumber);
        binding.codeChecker.setProcessor(new LoginVerifyCodeProcessor());
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way sets no result, so the caller gets the default RESULT_CANCELED.
                onBackPressed();
            }
        });
        //按钮设置背景
        BackgroundUtil.setViewBackground(binding.verifyButton,
                activity.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    /**
     * An inner class, so submit and setMaskedPhone reach this activity and its resources.
     */
    public class MaskedPhoneText {
        public String maskedPhone;

        public void submit() {
            triggerSubmit(ActivityAccountDestroy.this);
        }

        /**
         * Masks the middle four of eleven consecutive digits: "13812345678" becomes "138****5678",
         * while text without eleven consecutive digits, such as "12345", comes back unchanged.
         */
        public final String maskPhone(String phone) {
            return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }

        public String getMaskedPhone() {
            return maskedPhone;
        }

        public MaskedPhoneText setMaskedPhone(String phone) {
            // The masked number fills the account_destroy_phone_number template; returning this
            // lets onCreate build and bind the view model in one expression.
            this.maskedPhone = String.format(getResources().getString(R.string.account_destroy_phone_number), maskPhone(phone));
            return this;
        }
    }

    /**
     * Static bridge that MaskedPhoneText.submit uses to reach validateAndSubmit.
     */
    public static void triggerSubmit(ActivityAccountDestroy activity) {
        activity.validateAndSubmit();
    }

    @Override
    public void onSuccess() {
        // The dialog is closed first, and setResult runs before finish so the caller receives
        // RESULT_OK.
        dismissLoading();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(int error) {
        dismissLoading();
        // 0 shows the plain server-error text; any other code is appended, so 1002 shows that text
        // followed by "1002".
        if (error == 0) {
            Toast.makeText(this, R.string.account_server_exception, Toast.LENGTH_SHORT).show();
        } else {
            String errorMsg = getString(R.string.account_server_exception) + error;
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null or empty is tested before the format, so each case gets its own toast.
     */
    public final boolean isPhoneValid() {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.account_user_input_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!FormatUtil.isPhone(phoneNumber)) {
            Toast.makeText(this, R.string.account_user_account_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public final boolean isNetworkAvailable() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.account_network_unavailable, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Only status 99 passes; statuses 1 to 5 each show their own toast, and any other value fails
     * with no toast.
     */
    public final boolean isVerifyCodeValid(VerifyCodeChecker codeChecker) {
        int verifyCodeStatus = codeChecker.getVerifyCodeStatus();
        switch (verifyCodeStatus) {
            case 99:
                return true;
            case 3:
                Toast.makeText(this, R.string.account_user_verify_code_wrong_format, Toast.LENGTH_SHORT).show();
                return false;
            case 2:
                Toast.makeText(this, R.string.account_user_verify_code_not_input, Toast.LENGTH_SHORT).show();
                return false;
            case 1:
                Toast.makeText(this, R.string.account_user_verify_code_not_fetched, Toast.LENGTH_SHORT).show();
                return false;
            case 4:
                Toast.makeText(this, R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
                return false;
            case 5:
                Toast.makeText(this, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
                return false;
            default:
                return false;
        }
    }

    /**
     * The first failed check returns after its toast, so one message shows per attempt and the
     * request goes out only when all four pass.
     */
    public final void validateAndSubmit() {
        if (!isNetworkAvailable()) {
            return;
        }
        if (!isPhoneValid()) {
            return;
        }
        if (!isVerifyCodeValid(binding.codeChecker)) {
            return;
        }
        // The agreement checkbox is checked last.
        boolean checked = binding.agreeCheckBox.isChecked();
        if(!checked) {
            Toast.makeText(this, R.string.account_destroy_need_check, Toast.LENGTH_SHORT).show();
            return;
        }
        requestDestroy();
    }

    public final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each call shows the wait title on the same dialog object.
     */
    public final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showWithTitle(this.getString(R.string.account_please_wait_a_moment));
    }

    public final void requestDestroy() {
        showLoading();
        // The body carries rid and the phone number under "username", serialized to a JSON string.
        String params = new RequestParams(this)
                .putRid(rid)
                .put("username", phoneNumber)
                .toJsonString();
        // The loading dialog stays up until dismissLoading runs in onSuccess or onError.
        destroyRequester.onResult(params);
    }

}
