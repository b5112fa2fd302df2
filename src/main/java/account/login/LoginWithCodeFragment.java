/*
 * Signs a user in with the account held by the login activity plus a verify code from the checker
 * view, either on a tap or automatically when the arguments ask for it. attemptLogin runs the
 * network, phone and code checks, then tryLogin packs the values into a JSON request and hands it
 * to the presenter. The presenter reports back through the TaskListener callbacks, and each
 * callback calls finishLoginFlow first, then shows a message, shows an error or moves on. A
 * successful response whose isset_pwd is 0 goes to fragment 11 instead of finishing, and back
 * navigation depends on the KEY_FROM origin in the arguments.
 */
package account.login;

import android.os.Bundle;
import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;

import account.databinding.AccountCodeBinding;
import account.dialog.AccountDialogs;
import account.dialog.AppLogger;
import account.dialog.BackgroundUtil;
import com.galtenor.user.account.controls.processor.LoginVerifyCodeProcessor;
import app.callback2.ProgressListener;
import app.callback2.RequestParams;
import app.callback2.TaskListener;
import login.presenter.LoginPresenterPlain;
import ui.base.BaseFragment;
import ui.base.BaseLoginFragment;
import ui.base.BasePresenter;

import org.json.JSONObject;

/**
 * 验证码登录页面
 */
public class LoginWithCodeFragment extends BaseLoginFragment implements TaskListener {
    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_login_with_code;
    }

    @Override
    public void onViewReady() {
        // Auto login needs arguments, and Bundle.getBoolean yields false when KEY_AUTO_LOGIN is
        // missing, so in that case the screen just waits for a tap.
        if (null != getArguments()) {
            boolean autoLogin = getArguments().getBoolean("KEY_AUTO_LOGIN");
            final String code = getArguments().getString("KEY_VERIFY_CODE");
            if (autoLogin) {
                // The code goes into the checker first because attemptLogin reads it back from
                // there. If KEY_VERIFY_CODE is absent, null is passed in.
                getBinding().checker.setVerifyCode(code);
                attemptLogin();
            }
        }
    }

    @Override
    public void initView() {
        // The account is bound first because the next lines read the phone number back from the
        // binding's account data, so moving this line would leave the checker without it.
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setListener(new LoginCodeListener());
        getBinding().checker.setPhoneNum(getBinding().getAccountData().getAccount());
        getBinding().checker.setProcessor(new LoginVerifyCodeProcessor());
        BackgroundUtil.setViewBackground(getBinding().nextButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter createPresenter() {
        return new LoginPresenterPlain(context, this);
    }

    @Override
    public boolean handleBack() {
        // Without arguments the back press is not consumed (false), which leaves it to the caller.
        if (null == getArguments()) {
            return false;
        }
        final int from = getArguments().getInt("KEY_FROM");
        // Origins 1 and 20 switch to the fragment with the same id, and origin 10 asks before
        // finishing the activity. Any other value does nothing here but still returns true.
        switch (from) {
            case 1:
                getLoginActivity().switchFragment(1, createBundle(), true);
                break;
            case 10:
                showQuitDialog();
                break;
            case 20:
                getLoginActivity().switchFragment(20, createBundle(), true);
                break;
        }
        // This check is separate from the switch, so with the flag set, fragment 1 is requested
        // even when a case above has already switched.
        if (getArguments().getBoolean("KEY_FREE_PWD_LOGIN_FAILED")) {
            getLoginActivity().switchFragment(1, createBundle(), true);
        }
        return true;
    }

    public AccountCodeBinding getBinding() {
        return (AccountCodeBinding) binding;
    }

    public final void attemptLogin() {
        // Each check returns silently at the first failure, and a request is sent only when
        // network, phone and code all pass.
        if (!checkNetwork()) {
            return;
        }

        if (!isPhoneValid(getBinding().getAccountData().getAccount())) {
            return;
        }
        if (!checkVerifyCode(getBinding().checker)) {
            return;
        }

        tryLogin(getBinding().getAccountData().getAccount(), getBinding().checker.getVerifyCode());
    }

    public final void showQuitDialog() {
        Runnable confirmTask = new Runnable() {
            @Override
            public void run() {
                getLoginActivity().finish();
            }
        };
        String message = context.getString(R.string.account_prompt_quit_login_with_code);
        AccountDialogs.showPromptDialog(context, message, confirmTask);
    }

    public class LoginCodeListener {

        public void onLoginClick() {
            attemptLogin();
        }
    }

    public final void tryLogin(String account, String code) {
        // refreshLoginState runs before the request is built. The timestamp is logged and passed
        // to the presenter with the JSON, and the cast requires the presenter from createPresenter
        // to implement ProgressListener, otherwise a ClassCastException is thrown.
        refreshLoginState();
        long currentTime = System.currentTimeMillis();
        AppLogger.log(BaseFragment.TAG, "tryLogin/currentTime:" + currentTime);

        String message = new RequestParams(context)
                .putUserName(account)
                .putVerifyCode(code)
                .putSharedInfo(context)
                .toJsonString();

        ((ProgressListener) presenter).onProgress(message, currentTime);
    }

    @Override
    public void onAccountNotRegistered() {
        finishLoginFlow();

        Toast.makeText(context, R.string.account_no_register, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoaded(String data) {
        finishLoginFlow();

        Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();
        // optInt returns 0 when isset_pwd is missing or not a number, so such a response also goes
        // to fragment 11 with the raw data under KEY_RESPONSE. If the JSON fails to parse, the
        // error is printed and control falls through to onLoginSuccess with an empty password.
        try {
            JSONObject object = new JSONObject(data);
            if (object.optInt("isset_pwd") == 0) {
                Bundle bundle = createBundle();
                bundle.putString("KEY_RESPONSE", data);
                ((ActivityLogin) activity).switchFragment(11, bundle, false);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getLoginActivity().onLoginSuccess(getBinding().getAccountData().getAccount(), "", data);
    }

    @Override
    public int getType() {
        return 21;
    }

    @Override
    public void onFinish() {
        finishLoginFlow();

        // On this screen a finish from the presenter is shown as the verify code having timed out.
        Toast.makeText(context, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the checker that initView set up, after the base class has done its own view
        // teardown.
        getBinding().checker.release();
    }

    @Override
    public void onError() {
        finishLoginFlow();

        showServerError();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel() {
        finishLoginFlow();

        Toast.makeText(context, R.string.account_check_account_pwd, Toast.LENGTH_SHORT).show();
    }

}
