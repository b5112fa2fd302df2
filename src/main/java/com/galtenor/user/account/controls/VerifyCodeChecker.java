/*
 * Provides a verification-code entry row with a get-code button, a 60-second countdown and an
 * optional invite-code field. A click validates phoneNum and the network, disables the inputs and
 * calls the processor's sendCode with this view, so the processor can call back verifyCodeFetched
 * or one of the four failure methods, each of which re-enables the inputs. On success the code and
 * the local send time are stored in SharedPreferences under keys built from the phone number. A
 * main-thread handler then redraws the countdown once per second from that stored time, and
 * getVerifyCodeStatus compares the typed code with the stored one.
 */
package com.galtenor.user.account.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.user.account.R;

import java.util.Locale;

import processor.VerifyCodeProcessor;
import account.dialog.NetworkUtil;
import com.galtenor.user.account.util.FormatUtil;

/**
 * 输入验证码的布局
 */

public class VerifyCodeChecker extends FrameLayout {
    /**
     * 手机号
     */
    public String phoneNum;
    /**
     * 验证码输入框
     */
    public EditText verifyCodeEdit;
    /**
     * 获取验证码的按钮
     */
    public TextView getCodeButton;
    /**
     * 倒计时文本
     */
    public TextView countdownText;
    /**
     * 倒计时消息
     */
    private static final int MSG_TIME_OUT = 92317;

    /**
     * Stored entries use the keys "MSG_CODE_" and "MSG_TIME_" followed by phoneNum, so each number
     * keeps its own code and send time.
     */
    public SharedPreferences preferences;

    /**
     * Contains one integer placeholder, which receives the seconds remaining.
     */
    public String countdownFormat;

    // 是否显示邀请码输入框
    public boolean showInviteCode = false;
    /**
     * 邀请码输入框
     */
    public EditText inviteCodeEdit;
    /**
     * 邀请码下部的线
     */
    public View inviteCodeLine;

    /**
     * Each tick recomputes the remaining seconds from the stored send time instead of counting
     * down a field, so a new instance shown for the same number resumes the same countdown.
     * Example: sent 12.4 s ago gives elapsed 12 and time 48, so 48 is shown and another tick is
     * queued 1 s later. At elapsed 60, time is 0 and the display resets. With no stored time (0),
     * elapsed is huge and time is negative, which also resets. A clock set earlier than the send
     * time makes elapsed negative, which resets too.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 倒计时
            if (msg.what == MSG_TIME_OUT) {
                SharedPreferences preferences = VerifyCodeChecker.this.preferences;
                String phoneNum = VerifyCodeChecker.this.phoneNum;
                // 获取验证码发送时间
                long sendMsgTime = preferences.getLong("MSG_TIME_"
                        + phoneNum, 0);

                int elapsed = (int) ((System.currentTimeMillis() - sendMsgTime) / 1000);
                int time = 60 - elapsed;
                if (elapsed >= 0 && time > 0) {
                    getCodeButton.setVisibility(GONE);
                    countdownText.setVisibility(VISIBLE);
                    countdownText.setText(
                            String.format(Locale.getDefault(), countdownFormat, time));
                    handler.sendEmptyMessageDelayed(MSG_TIME_OUT, 1000);
                } else {
                    resetCountdown();
                }
            }
            super.handleMessage(msg);
        }
    };

    public VerifyCodeProcessor processor;

    /**
     * Reports the full text after every edit and does nothing while no listener is set.
     */
    public final TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (verifyCodeListener != null) {
                verifyCodeListener.onCodeChanged(s.toString());
            }
        }
    };
    public VerifyCodeListener verifyCodeListener;

    /**
     * The checks run in order (empty number, phone format, network), and the first failure shows a
     * toast and stops. With no processor set, the click does nothing and the inputs stay enabled.
     */
    public final View.OnClickListener getCodeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(getContext(), R.string.account_user_input_phone_number, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!FormatUtil.isPhone(phoneNum)) {
                Toast.makeText(getContext(), R.string.account_user_input_legal_phone_number, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.account_network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            if (processor != null) {
                // Disabling first blocks repeat sends until one of the callback methods re-enables
                // the inputs.
                disableInputs();
                processor.sendCode(phoneNum, VerifyCodeChecker.this);
            }
        }
    };

    public VerifyCodeChecker(@NonNull Context context) {
        this(context, null);
    }

    public VerifyCodeChecker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run first: readAttributes may call setPhoneNum, whose tick touches the views
     * and reads the preferences that readAttributes sets up before that call.
     */
    public VerifyCodeChecker(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        readAttributes(attrs);
    }

    /**
     * With null attrs the styled array returns no phone, so no countdown tick is started here.
     */
    public final void readAttributes(AttributeSet attrs) {
        preferences = getContext().getSharedPreferences("MSG_IDENTIFY_CODE",
                Context.MODE_PRIVATE);
        countdownFormat = getContext().getString(R.string.account_login_verify_code_get_after);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VerifyCodeChecker);
        String phone = typedArray.getString(R.styleable.VerifyCodeChecker_phoneNum);
        if (!TextUtils.isEmpty(phone)) {
            setPhoneNum(phone);
        }
        typedArray.recycle();
    }

    /**
     * The invite-code views are looked up but not required, because updateInviteCodeVisibility
     * skips them when either is null.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.account_layout_login_verify_code, this);
        verifyCodeEdit = findViewById(R.id.edt_verify_code);
        getCodeButton = findViewById(R.id.tv_get_code);
        countdownText = findViewById(R.id.tv_countdown);
        verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);
        getCodeButton.setOnClickListener(getCodeClickListener);
        //下方的邀请码输入框布局
        inviteCodeEdit = findViewById(R.id.edt_invite_code);
        inviteCodeLine = findViewById(R.id.line_below_invite_code);
        updateInviteCodeVisibility();
    }

    /**
     * 获取输入的邀请码
     */
    public String getInviteCode() {
        return inviteCodeEdit.getText().toString().trim();
    }

    /**
     * 获取输入的验证码
     */
    public String getVerifyCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    /**
     * 设置是否显示邀请码
     *
     * @param show 是否显示邀请码
     */
    public void setShowInviteCode(boolean show) {
        showInviteCode = show;
        updateInviteCodeVisibility();
    }

    /**
     * 设置验证码
     */
    public void setVerifyCode(CharSequence text) {
        verifyCodeEdit.setText(text);
    }

    /**
     * 验证验证码输入的状态
     *
     * @return 1. 验证码没有获取，2. 验证码为空，3. 验证码格式不正确，4. 验证码与发送的验证码不一致
     * 5. 验证码已经过期，99. 验证码通过
     */
    public int getVerifyCodeStatus() {
        // The checks run in a fixed order, so a missing stored code (1) is reported even when the
        // input is also empty. The expiry check uses whole minutes: 31 minutes after sending,
        // 1,860,000 ms / 60,000 = 31 > 30 gives 5, but at 30 min 59 s the quotient is 30, so 99 is
        // still returned.
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        Pair<String, Long> messageResult = getValuesInSp();
        // Zero is the default read from preferences, meaning no send time was stored for this
        // number.
        if (TextUtils.isEmpty(messageResult.first) || messageResult.second == 0) {
            return 1;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            return 2;
        }
        if (!FormatUtil.isVerifyCode(verifyCode)) {
            return 3;
        }
        if (!TextUtils.equals(verifyCode, messageResult.first)) {
            return 4;
        }
        //半小时内有效
        long effectiveTime = (System.currentTimeMillis() - messageResult.second);
        if (effectiveTime / (60 * 1000) > 30) {
            return 5;
        }
        return 99;
    }

    /**
     * 设置电话号码
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        // The immediate tick resumes a countdown stored for this number, or resets the display
        // when that number has none.
        handler.sendEmptyMessage(MSG_TIME_OUT);
    }

    /**
     * 设置处理验证码的类
     */
    public void setProcessor(VerifyCodeProcessor processor) {
        this.processor = processor;
    }

    /**
     * 设置验证码输入变化的监听器
     *
     * @param verifyCodeListener 验证码输入变化的监听器
     */
    public void setVerifyCodeChangeListener(VerifyCodeListener verifyCodeListener) {
        this.verifyCodeListener = verifyCodeListener;
    }

    /**
     * 取消计时
     */
    public void release() {
        // Removing the pending message ends the once-per-second chain. Otherwise it keeps
        // rescheduling until the countdown runs out.
        handler.removeMessages(MSG_TIME_OUT);
    }

    /**
     * 重置计时
     */
    public void resetCountdown() {
        getCodeButton.setVisibility(VISIBLE);
        countdownText.setVisibility(GONE);
        handler.removeMessages(MSG_TIME_OUT);
    }

    /**
     * The send time is the local clock at callback time. It is saved before the tick is posted, so
     * the first tick already reads the new time and shows 60.
     */
    public void verifyCodeFetched(String code) {
        Toast.makeText(getContext(), R.string.account_user_get_code_has_send,
                Toast.LENGTH_SHORT).show();
        Pair<String, Long> msgResult = new Pair<>(code, System.currentTimeMillis());
        saveCodeToPrefs(msgResult);
        enableInputs();
        handler.sendEmptyMessage(MSG_TIME_OUT);
    }

    /**
     * Like the other failure callbacks, this re-enables the inputs without storing anything, so
     * the countdown state is unchanged.
     */
    public void phoneAlreadyRegistered() {
        enableInputs();
        Toast.makeText(getContext(), R.string.account_has_register, Toast.LENGTH_SHORT).show();
    }

    public void phoneNotExists() {
        enableInputs();
        Toast.makeText(getContext(), R.string.account_no_register, Toast.LENGTH_SHORT).show();
    }

    public void codeFetchTimeLimit() {
        enableInputs();
        Toast.makeText(getContext(), R.string.account_user_get_code_reach_limit,
                Toast.LENGTH_SHORT).show();
    }

    public void onError() {
        enableInputs();
        Toast.makeText(getContext(), R.string.account_user_get_identify_code_failed,
                Toast.LENGTH_SHORT).show();
    }

    public interface VerifyCodeListener {
        void onCodeChanged(String code);
    }

    /**
     * The defaults "" and 0 mean nothing was stored for the current phoneNum.
     */
    private Pair<String, Long> getValuesInSp() {
        String code = preferences.getString("MSG_CODE_" + phoneNum, "");
        long time = preferences.getLong("MSG_TIME_" + phoneNum, 0);
        return new Pair<>(code, time);
    }

    /**
     * 禁用验证码输入框和获取按钮
     */
    public final void disableInputs() {
        verifyCodeEdit.setEnabled(false);
        getCodeButton.setEnabled(false);
    }

    /**
     * 启用验证码输入框和获取按钮
     */
    public final void enableInputs() {
        verifyCodeEdit.setEnabled(true);
        getCodeButton.setEnabled(true);
    }

    /**
     * Keys are built from phoneNum at save time, so changing the number afterwards makes the
     * status check read a different entry.
     */
    public final void saveCodeToPrefs(Pair<String, Long> messageResult) {
        preferences.edit().putString("MSG_CODE_" + phoneNum,
                messageResult.first).apply();

        preferences.edit().putLong("MSG_TIME_" + phoneNum,
                messageResult.second).apply();
    }

    /**
     * GONE also removes the field's space from the layout, unlike INVISIBLE.
     */
    public final void updateInviteCodeVisibility() {
        if (inviteCodeEdit != null && inviteCodeLine != null) {
            if (showInviteCode) {
                inviteCodeEdit.setVisibility(VISIBLE);
                inviteCodeLine.setVisibility(VISIBLE);
            } else {
                inviteCodeEdit.setVisibility(GONE);
                inviteCodeLine.setVisibility(GONE);
            }
        }
    }

}
