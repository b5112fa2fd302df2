/*
 * Has the user confirm the phone number already bound to the account with an SMS code before they
 * can bind a new one. initView decrypts the current number from "USERINFO" and shows it masked;
 * requestIdentifyCode asks for a code for that number. handleCodeSent stores the code and send
 * time under number-suffixed keys, as BoundPhoneNumActivity does, and starts the same 60-second
 * countdown. A correct code that is not expired opens BoundPhoneNumActivity with request 104. A
 * RESULT_OK from it is passed on as this activity's result, and this activity then closes.
 */
package com.galtenor.kxqp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galtenor.kxqp.ui.repository.Response;
import com.galtenor.kxqp.util.ToastUtil;

import app.push.StoragePermissionActivity;
import com.mibelor.na.R;
import app.stats3.BiReporter;
import account.dialog.ApiConfig;
import account.dialog.AppLogger;
import account.dialog.NetworkUtil;
import account.dialog.TextFormatter;
import account.dialog.UserManager;
import account.viewmodel.VerifyCodeViewModel;

import java.util.HashMap;

public class ChangePhoneNumActivity extends StoragePermissionActivity implements View.OnClickListener {
    public ImageView backButton;
    public EditText identifyCodeInput;
    public TextView getCodeButton;
    public TextView oldPhoneText;
    public TextView boundNewButton;
    public TextView timeDownText;
    public int countdown;
    public String phoneNumber;
    public Context context;
    public VerifyCodeViewModel viewModel;
    public SharedPreferences userInfoPrefs;
    public SharedPreferences identifyCodePrefs;

    /**
     * Same tick logic as in BoundPhoneNumActivity: message 100 lowers countdown each second and
     * shows the get-code button again once it reaches 0.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && getCodeButton != null && timeDownText != null) {
                if (countdown > 0) {
                    countdown--;
                    String tips = getString(R.string.user_get_identify_code_again);
                    timeDownText.setText(countdown + tips);
                    // Keeps at most one tick queued.
                    countdownHandler.removeMessages(100);
                    countdownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    timeDownText.setVisibility(View.GONE);
                }
            }
        }
    };

    public final void finishActivity() {
        finish();
    }

    public final void requestIdentifyCode() {
        // phoneNumber is the stored number read in initView. If it is empty, no code is requested
        // and no toast is shown.
        if (TextUtils.isEmpty(phoneNumber)) return;
        viewModel.sendVerifyCode(this, phoneNumber, 6);
    }

    public final void verifyIdentifyCode() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.net_unusable);
            return;
        }

        String inputIdentifyCode = identifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputIdentifyCode)) {
            ToastUtil.showToast(context, R.string.user_input_identify_code);
            return;
        }

        String savedCode = identifyCodePrefs.getString("MSG_CODE_" + phoneNumber, "");
        long savedTime = identifyCodePrefs.getLong("MSG_TIME_" + phoneNumber, 0);
        // Whole minutes since the send. For example, 45 minutes gives 45, which is more than 30,
        // so the code is reported as expired.
        int diffTime = (int) ((System.currentTimeMillis() - savedTime) / (1000 * 60));
        new StringBuilder().append("diffTime = ").append(diffTime);
        // A sent code expires after 30 minutes
        if (diffTime > 30 && savedTime != 0) {
            ToastUtil.showToast(context, R.string.user_get_code_has_died);
            return;
        }

        // The typed code is non-empty here, so it can never match a missing stored code, which
        // reads as "".
        if (!TextUtils.equals(inputIdentifyCode, savedCode)) {
            ToastUtil.showToast(context, R.string.user_get_code_error);
            return;
        }

        // Moves on to binding the new number only after the current number has been verified.
        openBoundPhoneActivity();
    }

    /**
     * An empty code is ignored. Otherwise the code and the current time are stored for
     * verifyIdentifyCode and the countdown starts.
     */
    public final void handleCodeSent(String code) {
        if (!TextUtils.isEmpty(code)) {
            AppLogger.log("ChangePhoneNumActivity", "code received");
            identifyCodePrefs.edit().putString("MSG_CODE_" + phoneNumber, code).apply();
            identifyCodePrefs.edit().putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis()).apply();
            ToastUtil.showToast(context, R.string.user_get_code_has_send);
            startCountdown();
        }
    }

    public final void observeCodeResult() {
        viewModel.getCodeResult().observe(this, new Observer<Response<String>>() {
            @Override
            public void onChanged(Response<String> response) {
                if (response.isSuccessful()) {
                    handleCodeSent(response.data());
                } else if (!TextUtils.isEmpty(response.message())) {
                    ToastUtil.showToast(context, response.message());
                }
            }
        });
    }

    public final void trackButtonClick(String buttonName, String buttonFunction) {
        HashMap<String, String> biParamsMap = new HashMap<>();
        biParamsMap.put("page_type", "主页");
        biParamsMap.put("button_name", buttonName);
        biParamsMap.put("button_function", buttonFunction);
        BiReporter.reportButtonClick(biParamsMap);
    }

    public final void openBoundPhoneActivity() {
        Intent intent = new Intent(context, BoundPhoneNumActivity.class);
        // Request code 104 is matched in onActivityResult.
        startActivityForResult(intent, 104);
    }

    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        backButton.setTag(0);
        backButton.setOnClickListener(this);

        oldPhoneText = findViewById(R.id.old_phone_number);
        // Reads userInfoPrefs, so onCreate must open the preferences before it calls initView.
        phoneNumber = UserManager.getInstance().getDecryptedValue(userInfoPrefs, ApiConfig.phoneSpKey);
        oldPhoneText.setText(TextFormatter.maskMiddle(phoneNumber));

        identifyCodeInput = findViewById(R.id.et_input_identify_code);
        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty code field disables the verify button and removes its listener. A typed
                // code enables the button and attaches this activity as its listener. Until the
                // first edit the button has no listener.
                if (TextUtils.isEmpty(s) && oldPhoneText != null) {
                    boundNewButton.setEnabled(false);
                    boundNewButton.setOnClickListener(null);
                } else {
                    boundNewButton.setEnabled(true);
                    boundNewButton.setOnClickListener(ChangePhoneNumActivity.this);
                }
            }
        });

        getCodeButton = findViewById(R.id.tv_get_identify_code);
        getCodeButton.setTag(1);
        getCodeButton.setOnClickListener(this);

        timeDownText = findViewById(R.id.tv_time_down);

        boundNewButton = findViewById(R.id.identify_bound_new);
        // The click listener is not set here; the code field's watcher attaches it.
        boundNewButton.setTag(2);
    }

    public final void startCountdown() {
        if (getCodeButton == null || timeDownText == null) return;
        getCodeButton.setVisibility(View.GONE);
        timeDownText.setVisibility(View.VISIBLE);
        countdown = 60;
        String tips = getString(R.string.user_get_identify_code_again);
        timeDownText.setText(countdown + tips);
        countdownHandler.removeMessages(100);
        countdownHandler.sendEmptyMessageDelayed(100, 1000);
    }

    @Override
    public void onClick(View v) {
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 0:
                trackButtonClick("修改手机号页返回", "返回上一页");
                hideInputkeyBoard(backButton);
                finishActivity();
                break;
            case 1:
                trackButtonClick("修改手机号页获取验证码", "获取验证码");
                requestIdentifyCode();
                break;
            case 2:
                trackButtonClick("修改手机号页验证手机", "验证后绑定新手机号");
                verifyIdentifyCode();
                hideInputkeyBoard(boundNewButton);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.log("ChangePhoneNumActivity", "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only RESULT_OK from request 104 is forwarded, with its data (the new number under
        // phoneSpKey). A cancel leaves this screen open.
        if (requestCode == 104 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finishActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Both preference files are opened before initView, which reads userInfoPrefs immediately.
        userInfoPrefs = getSharedPreferences("USERINFO", MODE_MULTI_PROCESS);
        identifyCodePrefs = context.getSharedPreferences("MSG_IDENTIFY_CODE", MODE_MULTI_PROCESS);

        setContentView(R.layout.activity_modify_phone_num);
        initView();
        initViewModel();
        observeCodeResult();

        HashMap<String, String> params = new HashMap<>();
        params.put("current_page", "修改手机号页");
        params.put("page_function_name", "不允许下载");
        BiReporter.reportPageExposure(params);
    }

    public final void initViewModel() {
        viewModel = new ViewModelProvider(this).get(VerifyCodeViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so none run after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        BiReporter.reportPageResume("修改手机号页");
    }
}
