/*
 * Signs a user in with the activity's account and a typed password, and links to fragment 21 and
 * fragment 30. attemptLogin checks network, phone and password before tryLogin builds a JSON
 * request with type 1 and passes it to the presenter. Results return through the TaskListener
 * callbacks, each of which calls finishLoginFlow first. PasswordLoginListener is the binding's
 * handler and only forwards clicks to the fragment, and back handling depends on the KEY_FROM
 * origin in the arguments.
 */
package account.login;

import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;

import account.databinding.BaseLoginPasswordBinding;
import account.dialog.AccountDialogs;
import account.dialog.AppLogger;
import account.dialog.BackgroundUtil;
import app.callback2.ProgressListener;
import app.callback2.RequestParams;
import app.callback2.TaskListener;
import login.presenter.PwdLoginPresenter;
import ui.base.BaseFragment;
import ui.base.BaseLoginFragment;
import ui.base.BasePresenter;

public class LoginWithPasswordFragment extends BaseLoginFragment implements TaskListener {
    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_login_with_pwd;
    }

    @Override
    public void onViewReady() {
        if (null != getArguments()) {
            boolean autoLogin = getArguments().getBoolean("KEY_AUTO_LOGIN");
            // The password goes into the input before attemptLogin because attemptLogin reads the
            // password from that input, not from the arguments.
            final String password = getArguments().getString("RESULT_PASSWORD");
            if (autoLogin) {
                getBinding().passwordInput.setPassword(password);
                attemptLogin();
            }
        }
    }

    @Override
    public void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setHandler(new PasswordLoginListener());
        getBinding().passwordInput.setHint(getString(R.string.account_input_password));

        BackgroundUtil.setViewBackground(getBinding().loginButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter createPresenter() {
        return new PwdLoginPresenter(context, this);
    }

    @Override
    public boolean handleBack() {
        if (null == getArguments()) {
            return false;
        }
        final int from = getArguments().getInt("KEY_FROM");
        // Origins 1, 21 and 30 all return to fragment 1, and origin 31 asks before finishing the
        // activity. Any other origin is ignored but the back press still counts as handled.
        switch (from) {
            case 1:
            case 21:
            case 30:
                getLoginActivity().switchFragment(1, createBundle(), true);
                break;
            case 31:
                showQuitDialog();
                break;
        }
        return true;
    }

    public BaseLoginPasswordBinding getBinding() {
        return (BaseLoginPasswordBinding) binding;
    }

    public final void onCodeLoginClick() {
        // Forward navigation passes false, while the back path passes true, and both hand over the
        // bundle from createBundle.
        getLoginActivity().switchFragment(21, createBundle(), false);
    }

    public final void onSubPageClick() {
        getLoginActivity().switchFragment(30, createBundle(), false);
    }

    public final void attemptLogin() {
        if (!checkNetwork()) {
            return;
        }
        // The account is read from the bound account object at click time.
        String account = getBinding().getAccount().getAccount();
        if (!isPhoneValid(account)) {
            return;
        }
        String password = getBinding().passwordInput.getInputPassword();
        if (!isPasswordValid(password)) {
            return;
        }
        tryLogin(account, password);
    }

    public final void showQuitDialog() {
        Runnable confirmTask = new Runnable() {
            @Override
            public void run() {
                getLoginActivity().finish();
            }
        };
        String message = context.getString(R.string.account_prompt_quit_login_with_pwd);
        AccountDialogs.showPromptDialog(context, message, confirmTask);
    }

    public class PasswordLoginListener {
        public void onCodeLoginClick() {
            LoginWithPasswordFragment.this.onCodeLoginClick();
        }

        public void onSubPageClick() {
            LoginWithPasswordFragment.this.onSubPageClick();
        }

        public void onLoginClick() {
            LoginWithPasswordFragment.this.attemptLogin();
        }
    }

    public final void tryLogin(final String account, final String password) {
        // The timestamp is logged and passed to the presenter with the JSON, and the cast needs
        // the presenter from createPresenter to implement ProgressListener, otherwise a
        // ClassCastException is thrown.
        refreshLoginState();
        long currentTime = System.currentTimeMillis();
        AppLogger.log(BaseFragment.TAG, "tryLogin/currentTime:" + currentTime);

        String message = new RequestParams(context)
                .putUserName(account)
                .putPassword(password)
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
        // Unlike the code screens, this one passes the typed password on with the account and raw
        // response. It is read from the input when the response arrives, so it is whatever the
        // field holds at that moment.
        getLoginActivity().onLoginSuccess(getBinding().getAccount().getAccount(), getBinding().passwordInput.getInputPassword(), data);
    }

    @Override
    public int getType() {
        return 20;
    }

    @Override
    public void onFinish() {
        // A finish from the presenter is reported the same way as an error: the flow ends and a
        // server error is shown.
        onError();
    }

    @Override
    public void onError() {
        finishLoginFlow();

        showServerError();
    }

    @Override
    public void onCancel() {
        finishLoginFlow();

        Toast.makeText(context, R.string.account_check_account_pwd, Toast.LENGTH_SHORT).show();
    }

}
