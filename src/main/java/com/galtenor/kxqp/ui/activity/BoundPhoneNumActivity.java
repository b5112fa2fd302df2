/*
 * Lets the user type a phone number, get an SMS verification code for it, check the typed code
 * against the one stored on the device, and then bind the number to the account.
 * requestIdentifyCode validates the number, keeps it in phoneNumber and asks VerifyCodeViewModel
 * for a code. The observer in observeViewModels passes a sent code to handleCodeSent, which stores
 * the code and its send time in the "MSG_IDENTIFY_CODE" preferences under keys that end with the
 * number, then starts a 60-second countdown run by countdownHandler. verifyAndBind checks the
 * typed number, the code's age and the code itself before calling AccountViewModel.updateName. On
 * success the number is saved encrypted in "USERINFO" and returned to the caller as RESULT_OK.
 */
package com.galtenor.kxqp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.galtenor.user.account.util.FormatUtil;
import account.dialog.UserManager;
import account.viewmodel.AccountViewModel;
import account.viewmodel.VerifyCodeViewModel;

import java.util.HashMap;

public class BoundPhoneNumActivity extends StoragePermissionActivity implements View.OnClickListener {
    public ImageView backButton;
    public EditText phoneNumInput;
    public EditText identifyCodeInput;
    public TextView getCodeButton;
    public TextView timeDownText;
    public TextView boundPhoneButton;
    public int countdown;
    public String phoneNumber;
    public Context context;
    public VerifyCodeViewModel viewModel;
    public AccountViewModel boundViewModel;
    public SharedPreferences userInfoPrefs;
    public SharedPreferences identifyCodePrefs;

    /**
     * Message 100 is the countdown tick. Each tick lowers countdown, redraws the text and
     * schedules the next tick one second later. Once countdown is 0, the get-code button is shown
     * again.
     */
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks are ignored until initView has bound both views.
            if (msg.what == 100 && getCodeButton != null && timeDownText != null) {
                if (countdown > 0) {
                    countdown--;
                    String tips = getString(R.string.user_get_identify_code_again);
                    // For example, the first tick after startCountdown turns 60 into 59 and shows
                    // "59" followed by the tip text.
                    timeDownText.setText(countdown + tips);
                    // Removing pending ticks before posting keeps only one tick queued, so the
                    // countdown cannot run twice as fast.
                    countdownHandler.removeMessages(100);
                    countdownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    timeDownText.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * A null or empty number finishes with RESULT_CANCELED and no data. Otherwise the number goes
     * back under ApiConfig.phoneSpKey with RESULT_OK. The back button passes null.
     */
    public final void finishWithResult(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(ApiConfig.phoneSpKey, phoneNum);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Tracing from countdown = 60: the 60th tick takes it to 0 and shows "0". The 61st tick swaps
     * the views back, so the button returns about 61 seconds after the start.
     */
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

    public final void requestIdentifyCode() {
        // phoneNumber becomes null when validation fails. A null value also makes the number-match
        // check in verifyAndBind fail until a valid request is made.
        phoneNumber = validatePhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) return;
        // The reply is not returned here; it arrives later through getCodeResult, which is
        // observed in observeViewModels.
        viewModel.sendVerifyCode(this, phoneNumber, 5);
    }

    public final void verifyAndBind() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.net_unusable);
            return;
        }

        String inputPhoneNum = phoneNumInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputPhoneNum)) {
            ToastUtil.showToast(context, R.string.user_input_phone_number);
            return;
        }

        // The typed number must equal the one the last code was requested for. Editing the number
        // after requesting a code forces a new request.
        if (!TextUtils.equals(inputPhoneNum, phoneNumber)) {
            ToastUtil.showToast(context, R.string.user_need_get_code_again);
            return;
        }

        String inputIdentifyCode = identifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputIdentifyCode)) {
            ToastUtil.showToast(context, R.string.user_input_identify_code);
            return;
        }

        // These keys are written by handleCodeSent. If no code was stored, the reads give "" and
        // 0.
        String savedCode = identifyCodePrefs.getString("MSG_CODE_" + phoneNumber, "");
        long savedTime = identifyCodePrefs.getLong("MSG_TIME_" + phoneNumber, 0);
        // Whole minutes since the code was sent, using integer division. 30 min 59 s gives 30 and
        // still passes; 31 min gives 31 and counts as expired.
        int diffTime = (int) ((System.currentTimeMillis() - savedTime) / (1000 * 60));
        new StringBuilder().append("diffTime = ").append(diffTime);
        // A sent code expires after 30 minutes
        if (diffTime > 30 && savedTime != 0) {
            ToastUtil.showToast(context, R.string.user_get_code_has_died);
            return;
        }

        // The typed code is non-empty at this point, so when nothing was stored (savedCode is "")
        // this check always rejects it.
        if (!TextUtils.equals(inputIdentifyCode, savedCode)) {
            ToastUtil.showToast(context, R.string.user_get_code_error);
            return;
        }

        // inputPhoneNum equals phoneNumber here because of the earlier match check.
        bindPhone(inputPhoneNum);
    }

    public final void bindPhone(String phoneNum) {
        // The outcome arrives through getNameResult, which is observed in observeViewModels.
        boundViewModel.updateName(context, phoneNum);
    }


    /**
     * Returns the trimmed number, or null after a toast. The checks run in order: empty, then
     * format, then network, so only the first failure is shown.
     */
    public final String validatePhoneNumber() {
        if (phoneNumInput == null) return null;
        String trim = phoneNumInput.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            ToastUtil.showToast(context, R.string.user_input_phone_number);
            return null;
        } else if (!FormatUtil.isPhone(trim)) {
            ToastUtil.showToast(context, R.string.user_input_legal_phone_number);
            return null;
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.net_unusable);
            return null;
        }
        return trim;
    }

    public final void initViewModels() {
        viewModel = new ViewModelProvider(this).get(VerifyCodeViewModel.class);
        boundViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    }

    public final void observeViewModels() {
        // A failed response with an empty message is dropped without any toast.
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

        boundViewModel.getNameResult().observe(this, new Observer<Response<String>>() {
            @Override
            public void onChanged(Response<String> response) {
                if (response.isSuccessful()) {
                    ToastUtil.showToast(context, R.string.user_bound_success);
                    // The encrypted number goes into "USERINFO" under phoneSpKey, the same entry
                    // ChangePhoneNumActivity decrypts to show the current number.
                    UserManager.getInstance().putEncryptedString(userInfoPrefs, ApiConfig.phoneSpKey, phoneNumber);
                    finishWithResult(phoneNumber);
                } else if (!TextUtils.isEmpty(response.message())) {
                    ToastUtil.showToast(context, response.message());
                }
            }
        });
    }

    /**
     * An empty code does nothing: nothing is stored, no toast appears and no countdown starts.
     * Code and time are saved in two separate edits.
     */
    public final void handleCodeSent(String code) {
        if (!TextUtils.isEmpty(code)) {
            AppLogger.log("BoundPhoneNumActivity", "code received");
            identifyCodePrefs.edit().putString("MSG_CODE_" + phoneNumber, code).apply();
            identifyCodePrefs.edit().putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis()).apply();
            ToastUtil.showToast(context, R.string.user_get_code_has_send);
            startCountdown();
        }
    }

    /**
     * Sends one button-click event to BiReporter with a fixed page type plus the given name and
     * function labels.
     */
    public final void trackButtonClick(String buttonName, String buttonFunction) {
        HashMap<String, String> biParamsMap = new HashMap<>();
        biParamsMap.put("page_type", "主页");
        biParamsMap.put("button_name", buttonName);
        biParamsMap.put("button_function", buttonFunction);
        BiReporter.reportButtonClick(biParamsMap);
    }

    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        // Tags 0, 1 and 2 select the branch in onClick.
        backButton.setTag(0);
        backButton.setOnClickListener(this);

        phoneNumInput = findViewById(R.id.et_input_phone_number);
        phoneNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the phone field also clears the code field.
                if (TextUtils.isEmpty(s) && phoneNumInput != null) {
                    identifyCodeInput.setText("");
                }
            }
        });

        identifyCodeInput = findViewById(R.id.et_input_identify_code);
        phoneNumInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for the GO action consumes it, so pressing GO does nothing
                // further. Other actions get the default handling.
                return actionId == EditorInfo.IME_ACTION_GO;
            }
        });

        getCodeButton = findViewById(R.id.tv_get_identify_code);
        getCodeButton.setTag(1);
        getCodeButton.setOnClickListener(this);

        timeDownText = findViewById(R.id.tv_time_down);

        boundPhoneButton = findViewById(R.id.tv_bound_phone_num);
        boundPhoneButton.setTag(2);
        boundPhoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view has its integer tag set in initView. Views without a tag are not
        // registered with this listener.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 0:
                trackButtonClick("绑定手机号页返回", "返回上一页");
                hideInputkeyBoard(backButton);
                finishWithResult(null);
                break;
            case 1:
                trackButtonClick("绑定手机号页获取验证码", "获取验证码");
                requestIdentifyCode();
                break;
            case 2:
                trackButtonClick("绑定手机号页立即绑定", "验证并绑定新手机号");
                verifyAndBind();
                // The keyboard is hidden whatever the outcome of verifyAndBind.
                hideInputkeyBoard(boundPhoneButton);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are opened before initView and the observers, because later callbacks
        // read them.
        context = this;
        userInfoPrefs = getSharedPreferences("USERINFO", MODE_MULTI_PROCESS);
        identifyCodePrefs = context.getSharedPreferences("MSG_IDENTIFY_CODE", MODE_MULTI_PROCESS);

        setContentView(R.layout.activity_bound_phone_num);
        initView();
        initViewModels();
        observeViewModels();

        // Page exposure is reported once per onCreate; resume is reported separately in onResume.
        HashMap<String, String> params = new HashMap<>();
        params.put("current_page", "绑定手机号页");
        params.put("page_function_name", "不允许下载");
        BiReporter.reportPageExposure(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so the handler does not run after the activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        BiReporter.reportPageResume("绑定手机号页");
    }
}
