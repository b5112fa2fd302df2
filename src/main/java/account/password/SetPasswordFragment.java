/*
 * Collects one password for the signed-in account and checks the network, phone and password in
 * turn. It then sends them as a JSON body to SetPasswordPresenter, which is given this fragment as
 * its StateListener. Only a successful request passes the typed password to onLoginSuccess;
 * skipping or pressing back passes an empty one. The failure, error and unbound-phone callbacks
 * close the flow and show a message.
 */
package account.password;

import android.widget.Toast;

import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;

import account.databinding.LoginAccountBaseBinding;
import account.dialog.BackgroundUtil;
import account.presenter.SetPasswordPresenter;

import app.callback2.RequestParams;
import app.callback2.StateListener;

import ui.base.BaseLoginFragment;
import ui.base.BasePresenter;

/**
 * Offers to set a password after login, or to skip it. Every exit path ends in onLoginSuccess with
 * the saved response.
 */
public class SetPasswordFragment extends BaseLoginFragment implements StateListener {
    /**
     * Starts as an empty string so onLoginSuccess never gets null when there are no arguments. If
     * arguments exist without KEY_RESPONSE, getString returns null and replaces it.
     */
    public String response = "";

    @Override
    public void onSuccess() {
        finishLoginFlow();
        Toast.makeText(context, R.string.account_user_pwd_success_set, Toast.LENGTH_SHORT).show();
        // Takes the account from the binding and the typed password, whereas skip and back use the
        // activity's account and an empty string.
        getLoginActivity().onLoginSuccess(getBinding().getAccount().getAccount(), getBinding().passwordInput.getInputPassword(), response);
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_set_password;
    }

    @Override
    public void onViewReady() {
        if (getArguments() != null) {
            // Keeps the caller's response so each later onLoginSuccess call can forward it
            // unchanged.
            response = getArguments().getString("KEY_RESPONSE");
        }
    }

    @Override
    public void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        // SetPasswordActions gives the layout two entry points: one to submit and one to skip.
        getBinding().setPresenter(new SetPasswordActions());
        getBinding().passwordInput.setHint(getString(R.string.account_set_password));
        BackgroundUtil.setViewBackground(
                getBinding().loginButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter createPresenter() {
        return new SetPasswordPresenter(context, this);
    }

    @Override
    public boolean onBackPressed() {
        // Back completes sign-in without a password and returns true, so the press is always
        // consumed.
        getLoginActivity().onLoginSuccess(getLoginActivity().getAccount(), "", response);
        return true;
    }

    public LoginAccountBaseBinding getBinding() {
        return (LoginAccountBaseBinding) binding;
    }

    /** 设置密码 */
    public final void submitPassword() {
        // Each failed check returns early. Unlike the reset screen, there is no second field to
        // confirm the password.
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

        requestSetPassword(account, password);
    }

    /**
     * 暂时不设置密码
     */
    public final void skipPassword() {
        getLoginActivity().onLoginSuccess(getLoginActivity().getAccount(), "", response);
    }

    /**
     * 进行设置密码的请求
     */
    public final void requestSetPassword(String account, String password) {
        // This runs before the request, and each result callback later calls finishLoginFlow.
        refreshLoginState();
        RequestParams params = new RequestParams(context);
        // The cast on the next line relies on createPresenter returning a SetPasswordPresenter.
        String jsonParams = params.putPhoneNum(account).putPassword(password).putSharedInfo(context).toJsonString();
        ((SetPasswordPresenter) presenter).setPassword(jsonParams);
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public void onFailure() {
        finishLoginFlow();
        Toast.makeText(context, R.string.account_user_pwd_set_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        finishLoginFlow();
        showServerError();
    }

    @Override
    public void onPhoneUnbound() {
        finishLoginFlow();
        Toast.makeText(context, R.string.account_user_phone_num_un_bound, Toast.LENGTH_SHORT).show();
    }

    /**
     * The binding's handler object; each method only forwards to the matching fragment method.
     */
    public class SetPasswordActions {
        /** 设置密码 */
        public void submitAction() {
            submitPassword();
        }

        /** 跳过 */
        public void skipAction() {
            skipPassword();
        }
    }
}
