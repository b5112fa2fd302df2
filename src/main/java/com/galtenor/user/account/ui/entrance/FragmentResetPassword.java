/*
 * Screen where the user logs in with phone number and password as part of changing the password.
 * initId fills the number from ActivityLogin and binds ResetPasswordHandler; confirmClick runs
 * login, which validates network, number and password before toServer builds a type-2 request and
 * calls PresenterLoginWithPwd.login with the current time. The presenter replies through
 * IViewLogin callbacks: success opens screen 31 with this fragment's arguments, and the other
 * callbacks shown here close the progress dialog and show a toast or the server-error message.
 */
package com.galtenor.user.account.ui.entrance;

import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentResetPasswordBinding;
import com.galtenor.user.account.presenters.login.PresenterLoginWithPwd;
import com.galtenor.user.account.util.AES;
import com.galtenor.user.account.util.CustomNoticeDialogUtil;
import com.galtenor.user.account.util.LogUtil;
import com.galtenor.user.account.util.ViewUtil;

public class FragmentResetPassword extends BaseUserFragment<ContractUser.IPresenterLogin> implements ContractUser.IViewLogin {
    /**
     * Used both as the request type and as the value of getType, so the two always agree.
     */
    private static final int LOGIN_TYPE = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_reset_password;
    }

    @Override
    protected void initId() {
        String phoneNum = ((ActivityLogin) mActivity).getPhoneNumber();
        getDataBinding().setBindingAccount(new BindingAccount(phoneNum));
        getDataBinding().setHandler(new ResetPasswordHandler());
        ViewUtil.setBackground(getDataBinding().btnConfirm, mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }


    public class ResetPasswordHandler {
        /**
         * Forgotten passwords go to screen 30 with the standard bundle.
         */
        public void forgetPasswordClick() {
            ((ActivityLogin) mActivity).showFragment(30, generateBundle(), false);
        }

        public void confirmClick() {
            FragmentResetPassword.this.login();
        }
    }

    @Override
    public BasePresenter initPresenter() {

        return new PresenterLoginWithPwd(mContext, this);
    }

    @Override
    protected AccountFragmentResetPasswordBinding getDataBinding() {
        return (AccountFragmentResetPasswordBinding) mDataBinding;
    }

    /**
     * Checks run in order network, number, password, and the first failure stops the request.
     */
    private void login() {
        if (!checkNetwork()) {
            return;
        }
        String phone = getDataBinding().getBindingAccount().getAccount();
        if (!checkMobile(phone)) {
            return;
        }

        String pwd = getDataBinding().piPwd.getInputPassword();
        if (!checkPassword(pwd)) {
            return;
        }

        toServer(phone, pwd);
    }


    private void toServer(String phone, String pwd) {
        showProgressDialog();
        // This time is handed to the presenter, whose verification compares it with the reply's
        // veriStr; being milliseconds, the 60,000 limit there is one minute.
        long time = System.currentTimeMillis();
        String currentTimeSecret = AES.encryptToBase64(time + "");
        LogUtil.d(TAG, "tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + time);
        RequestParamGenerator generator = new RequestParamGenerator(mContext);
        String request = generator
                .account(phone)
                .password(pwd)
                .type(LOGIN_TYPE)
                .generate();
        ((PresenterLoginWithPwd) mPresenter).login(request, time);
    }

    @Override
    public void onLoginSuccess(String data) {
        // Screen 31 receives this fragment's own arguments unchanged rather than a fresh bundle.
        hideProgressDialog();
        ((ActivityLogin) mActivity).showFragment(31, getArguments(), false);
    }

    @Override
    public void onAccountNotExist() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_no_register, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCredentialError() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_check_account_pwd, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        hideProgressDialog();
        showServerException();
    }

    @Override
    public void onVerifyCodeExpired() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getType() {
        return LOGIN_TYPE;
    }

    /**
     * Returning true marks the back press as handled; the activity finishes only through the
     * runnable handed to the dialog helper.
     */
    @Override
    public boolean onBack() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getActivityLogin().finish();
            }
        };

        String btn1Text = mContext.getString(R.string.account_prompt_quit_modify_password);
        String btn2Text = mContext.getString(R.string.account_content_quit_current_page);
        CustomNoticeDialogUtil.intercept(mContext, btn1Text, btn2Text, runnable);
        return true;
    }
}
