/*
 * Password login screen with the account prefilled from the login activity. submitLogin checks the
 * network, the phone format and the password. performLogin then sends a type-2 RequestParams JSON
 * and the current millisecond time to PwdLoginPresenter.onProgress. Each TaskListener callback
 * calls finishLoginFlow, then shows a toast or the server error. onLoaded instead switches to
 * fragment 31. Forgot password switches to fragment 30, and back press asks before finishing.
 */
package app.login;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;

import account.databinding.BasePasswordBinding;
import account.dialog.AccountDialogs;
import account.dialog.AesCipher;
import account.dialog.AppLogger;
import account.dialog.BackgroundUtil;

import app.callback2.RequestParams;
import app.callback2.TaskListener;

import login.presenter.PwdLoginPresenter;

import ui.base.BaseFragment;
import ui.base.BaseLoginFragment;
import ui.base.BasePresenter;

public class ResetPasswordFragment extends BaseLoginFragment<BasePresenter> implements TaskListener {

    /**
     * These static accessors let PasswordHandler and the quit Runnable reach this fragment's
     * members.
     */
    public static ActivityLogin getLoginActivity(ResetPasswordFragment fragment) {
        return fragment.getLoginActivity();
    }

    public static Bundle getBundleOf(ResetPasswordFragment fragment) {
        return fragment.createBundle();
    }

    public static FragmentActivity getHostActivity(ResetPasswordFragment fragment) {
        return fragment.activity;
    }

    public static void submitLoginAction(ResetPasswordFragment fragment) {
        fragment.submitLogin();
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_reset_password;
    }

    @Override
    public void initView() {
        // The cast requires the host to be ActivityLogin, which holds the account typed on the
        // previous screen.
        String inputAccount = ((ActivityLogin) activity).getAccount();
        getBinding().setAccount(new BindingAccount(inputAccount));
        getBinding().setHandler(new PasswordHandler());
        BackgroundUtil.setViewBackground(getBinding().button, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter createPresenter() {
        return new PwdLoginPresenter(context, this);
    }

    @Override
    public boolean onBackPressed() {
        Runnable quitRunnable = new Runnable() {
            @Override
            public void run() {
                // Unlike AccountInputFragment, quitting here does not notify a
                // LoginResultListener.
                ResetPasswordFragment.getLoginActivity(ResetPasswordFragment.this).finish();
            }
        };
        String title = context.getString(R.string.account_prompt_quit_modify_password);
        String content = context.getString(R.string.account_content_quit_current_page);
        AccountDialogs.showPromptWithContent(context, title, content, quitRunnable);
        return true;
    }

    public BasePasswordBinding getBinding() {
        return (BasePasswordBinding) binding;
    }

    public final void submitLogin() {
        // The checks run in order: network, account format, then password. The first failure
        // returns without calling performLogin.
        if (!checkNetwork()) {
            return;
        }
        String account = getBinding().getAccount().getAccount();
        if (!isPhoneValid(account)) {
            return;
        }
        String password = getBinding().passwordInput.getInputPassword();
        if (!isPasswordValid(password)) {
            return;
        }
        performLogin(account, password);
    }

    @Override
    public void onAccountNotRegistered() {
        finishLoginFlow();
        Toast.makeText(context, R.string.account_no_register, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getType() {
        // Type 2 matches the putType(2) sent in performLogin.
        return 2;
    }

    @Override
    public void onFinish() {
        finishLoginFlow();
        Toast.makeText(context, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        finishLoginFlow();
        Toast.makeText(context, R.string.account_check_account_pwd, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        finishLoginFlow();
        showServerError();
    }

    @Override
    public void onLoaded(String account) {
        // Forwards this fragment's own arguments unchanged to fragment 31.
        finishLoginFlow();
        ((ActivityLogin) activity).switchFragment(31, getArguments(), false);
    }

    public final void performLogin(String account, String password) {
        refreshLoginState();
        // One millis value is both encrypted for the log line and passed to onProgress, so both
        // carry the same instant.
        long millis = System.currentTimeMillis();
        String currentTimeSecret = AesCipher.encryptBase64("" + millis);
        AppLogger.log(BaseFragment.TAG, "tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + millis);
        // Unlike AccountInputFragment, the request carries type 2 and no shared info.
        String json = new RequestParams(context)
                .putUserName(account)
                .putPassword(password)
                .putType(2)
                .toJsonString();
        ((PwdLoginPresenter) presenter).onProgress(json, millis);
    }

    /**
     * These handlers are bound into the layout through setHandler in initView.
     */
    public class PasswordHandler {

        public void onLoginClick() {
            submitLoginAction(ResetPasswordFragment.this);
        }

        /**
         * Forgot password switches to fragment 30 and passes along a fresh bundle.
         */
        public void onForgotPasswordClick() {
            ((ActivityLogin) getHostActivity(ResetPasswordFragment.this)).switchFragment(30, getBundleOf(ResetPasswordFragment.this), false);
        }
    }
}
