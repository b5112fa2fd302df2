package verify;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.processor.RegisterVerifyCodeProcessor;
import com.galtenor.user.account.data.BindingAccount;

import org.json.JSONObject;

import account.databinding.BaseVerifyCodeBinding;
import account.dialog.ApiConfig;
import account.dialog.BackgroundUtil;
import account.dialog.HttpUtil;
import app.callback2.RequestParams;
import ui.base.BaseLoginFragment;
import ui.base.BasePresenter;

/**
 * The register step (code 10) of the login flow: an unregistered phone number gets an SMS code
 * and registers with it (and an optional invite code); then code login (21) logs in with the same
 * code. The server's flag 1 is a registration, any other flag a failure with its message.
 */
public class SmsVerifyFragment extends BaseLoginFragment<BasePresenter> {

    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_register;
    }

    @Override
    public void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setHandler(new VerifyCodeHandler());
        getBinding().verifyCodeChecker.setPhoneNum(getBinding().getAccount().getAccount());
        getBinding().verifyCodeChecker.setProcessor(new RegisterVerifyCodeProcessor());
        getBinding().verifyCodeChecker.setShowInviteCode(true);
        BackgroundUtil.setViewBackground(getBinding().nextButton,
                context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    public BaseVerifyCodeBinding getBinding() {
        return (BaseVerifyCodeBinding) binding;
    }

    @Override
    public boolean onBackPressed() {
        if (getArguments() != null && getArguments().getInt("KEY_FROM") == 1) {
            getLoginActivity().switchFragment(1, createBundle(), true);
            return true;
        }
        return false;
    }

    public final void register() {
        if (!checkNetwork()) {
            return;
        }
        String account = getBinding().getAccount().getAccount();
        if (!isPhoneValid(account)) {
            return;
        }
        if (!checkVerifyCode(getBinding().verifyCodeChecker)) {
            return;
        }
        refreshLoginState();
        final String code = getBinding().verifyCodeChecker.getVerifyCode();
        final String request = new RequestParams(context)
                .putUserName(account)
                .putVerifyCode(code)
                .putInviteCode(getBinding().verifyCodeChecker.getInviteCode())
                .putSharedInfo(context)
                .toJsonString();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final String reply = HttpUtil.postAuto(ApiConfig.registerUrl, request);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        onRegisterReply(reply, code);
                    }
                });
            }
        });
    }

    public final void onRegisterReply(String reply, String code) {
        if (!isAttached()) {
            return;
        }
        finishLoginFlow();
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optInt("flag", -1) == 1) {
                Bundle bundle = createBundle();
                bundle.putBoolean("KEY_AUTO_LOGIN", true);
                bundle.putString("KEY_VERIFY_CODE", code);
                getLoginActivity().switchFragment(21, bundle, false);
            } else {
                String msg = json.optString("msg");
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, R.string.account_register_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            showServerError();
        }
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBinding().verifyCodeChecker.release();
    }

    /** The register button of the layout. */
    public class VerifyCodeHandler {
        public void onGetCodeClick() {
            register();
        }
    }
}
