/*
 * Signs a user in with the activity's account plus a verify code from the codeChecker view, using
 * the same presenter class as LoginWithCodeFragment. attemptLogin checks network, phone and code,
 * then tryLogin sends the presenter a JSON request carrying type 1. Outcomes return through the
 * TaskListener callbacks, and each calls finishLoginFlow before showing a message or server error,
 * or before reporting success to the activity with an empty password.
 */
package account.login;

import android.widget.Toast;

import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;

import account.databinding.AccountPhoneBinding;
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

public class VipLoginFragment extends BaseLoginFragment implements TaskListener {
    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_login_vip;
    }

    @Override
    public void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setListener(new VipLoginListener());

        // This runs after setAccount because the phone number is read back from the binding's
        // account data.
        getBinding().codeChecker.setPhoneNum(getBinding().getAccountData().getAccount());
        getBinding().codeChecker.setProcessor(new LoginVerifyCodeProcessor());
        BackgroundUtil.setViewBackground(getBinding().loginButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter createPresenter() {
        return new LoginPresenterPlain(context, this);
    }

    @Override
    public boolean handleBack() {
        if (null == getArguments()) {
            return false;
        }
        final int from = getArguments().getInt("KEY_FROM");
        // Only origin 1 is handled. Missing arguments or any other origin return false, which
        // leaves the back press to the caller.
        if (from == 1) {
            getLoginActivity().switchFragment(1, createBundle(), true);
            return true;
        }
        return false;
    }

    public AccountPhoneBinding getBinding() {
        return (AccountPhoneBinding) binding;
    }

    public class VipLoginListener {

        public void onLoginClick() {
            attemptLogin();
        }

    }

    public final void attemptLogin() {
        // Stops at the first failing check, so the code is read from codeChecker only after
        // network, phone and code have all passed.
        if (!checkNetwork()) {
            return;
        }

        if (!isPhoneValid(getBinding().getAccountData().getAccount())) {
            return;
        }
        if (!checkVerifyCode(getBinding().codeChecker)) {
            return;
        }

        tryLogin(getBinding().getAccountData().getAccount(), getBinding().codeChecker.getVerifyCode());
    }

    public final void tryLogin(final String account, final String code) {
        // The cast requires the presenter from createPresenter to implement ProgressListener,
        // otherwise a ClassCastException is thrown.
        refreshLoginState();
        long currentTime = System.currentTimeMillis();
        AppLogger.log(BaseFragment.TAG, "tryLogin/currentTime:" + currentTime);

        String message = new RequestParams(context)
                .putUserName(account)
                .putVerifyCode(code)
                .putType(1)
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
        getLoginActivity().onLoginSuccess(getBinding().getAccountData().getAccount(), "", data);
    }

    @Override
    public int getType() {
        return 22;
    }

    @Override
    public void onFinish() {
        finishLoginFlow();

        // A finish from the presenter is shown as the verify code having timed out.
        Toast.makeText(context, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        finishLoginFlow();

        showServerError();
    }

    @Override
    public void onCancel() {
        finishLoginFlow();

        // On this screen a cancel is shown as a wrong verify code.
        Toast.makeText(context, R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
    }
}
