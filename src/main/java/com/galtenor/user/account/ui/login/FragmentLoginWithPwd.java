/*
 * Logs a user in with a phone number and a password. From the same screen it can also move to the
 * forgot-password page (30) or to verification-code login (21). login validates the network,
 * account and password, and then toServer builds a params string with a fixed type and passes it
 * to the presenter. Presenter results come back through the IViewLogin callbacks, and each
 * callback closes the progress dialog. onBack routes according to the KEY_FROM argument, and from
 * 31 it asks for confirmation before finishing the activity.
 */
package com.galtenor.user.account.ui.login;

import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentLoginWithPwdBinding;
import com.galtenor.user.account.presenters.login.PresenterLoginWithPwd;
import com.galtenor.user.account.util.AES;
import com.galtenor.user.account.util.CustomNoticeDialogUtil;
import com.galtenor.user.account.util.LogUtil;
import com.galtenor.user.account.util.ViewUtil;

/**
 * 利用密码登录的fragment
 */
public class FragmentLoginWithPwd extends BaseUserFragment implements ContractUser.IViewLogin {

    /**
     * Sent as the request type in toServer.
     */
    private static final int LOGIN_TYPE = 1;

    @Override
    protected AccountFragmentLoginWithPwdBinding getDataBinding() {
        return (AccountFragmentLoginWithPwdBinding) mDataBinding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_login_with_pwd;
    }

    @Override
    protected void initId() {
        // The account is prefilled from the activity's phone number. login and onLoginSuccess
        // later read it back through the binding.
        getDataBinding().setBindingAccount(new BindingAccount(getActivityLogin().getPhoneNumber()));
        getDataBinding().setBindingListener(new BindingListener());
        // The password input's hint is set here in code.
        getDataBinding().piPwd.setHint(getString(R.string.account_input_password));
        ViewUtil.setBackground(getDataBinding().btnLogin, mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    protected void initArguments() {
        if (getArguments() != null) {
            boolean isAuto = getArguments().getBoolean("KEY_AUTO_LOGIN");
            // With auto-login, the password from RESULT_PASSWORD is put into piPwd first, because
            // login reads it back with getInputPassword().
            String pwd = getArguments().getString("RESULT_PASSWORD");
            if (isAuto) {
                getDataBinding().piPwd.setPassword(pwd);
                login();
            }
        }
    }

    @Override
    public BasePresenter initPresenter() {
        return new PresenterLoginWithPwd(mContext,this);
    }

    @Override
    public void onLoginSuccess(String response) {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_login_success,Toast.LENGTH_SHORT).show();
        // The password still in the input is passed on with the account and the raw response,
        // whereas code login passes an empty string here.
        getActivityLogin().onLoginSuccess(getDataBinding().getBindingAccount().getAccount(),getDataBinding().piPwd.getInputPassword(),response);
    }

    @Override
    public void onAccountNotExist() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_no_register,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCredentialError() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_check_account_pwd,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVerifyCodeExpired() {
        // Password login has no code message of its own, so an expired-code result is shown like
        // any server error.
        onError();
    }

    @Override
    public void onError() {
        hideProgressDialog();
        showServerException();
    }

    /**
     * The checks run in order: network, then account, then password. The first false result
     * returns before toServer, so nothing is sent.
     */
    private void login() {
        if(!checkNetwork()) {
            return ;
        }
        String account = getDataBinding().getBindingAccount().getAccount();
        if(!checkMobile(account)) {
            return ;
        }

        String pwd = getDataBinding().piPwd.getInputPassword();
        if(!checkPassword(pwd)) {
            return ;
        }

        toServer(account,pwd);
    }

    private void toServer(String mobile,String password) {
        ((ActivityLogin)mActivity).showProgressDialog();
        long currentTime = System.currentTimeMillis();
        String currentTimeSecret = AES.encryptToBase64(currentTime + "");
        LogUtil.d(TAG,"tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + currentTime);

        // Account, password and type 1 go into the generator, and pack info is added before
        // generate() so that it is part of params.
        RequestParamGenerator generator = new RequestParamGenerator(mContext)
                .account(mobile)
                .password(password)
                .type(LOGIN_TYPE);
        generator.addPackInfo(mContext);
        String params = generator.generate();
        ((ContractUser.IPresenterLogin)mPresenter).login(params,currentTime);
    }

    private void forgetPassword() {
        //跳转到忘记密码界面
        getActivityLogin().showFragment(30,generateBundle(), false);
    }

    private void loginWithVerifyCode() {
        //跳转到利用验证码登录的界面
        getActivityLogin().showFragment(21, generateBundle(), false);
    }


    /**
     * @return true 表示消费点击事件，false表示不处理返回键
     */
    @Override
    public boolean onBack() {
        if (getArguments() != null) {
            // A missing KEY_FROM reads as 0. Sources 1, 21 and 30 all lead back to fragment 1, 31
            // asks before quitting, and any other value does nothing.
            int from = getArguments().getInt("KEY_FROM");
            switch (from) {
                case 1:
                case 21:
                case 30:
                    getActivityLogin().showFragment(1, generateBundle(), true);
                    break;
                case 31:
                    quit();
                    break;
                default:
                    break;
            }
            // Whenever arguments exist, the back press is consumed, even if no case matched.
            return true;
        }
        return false;
    }

    private void quit() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Runs only as the Runnable handed to intercept, not when quit() is called.
                getActivityLogin().finish();
            }
        };

        String prompt = mContext.getString(R.string.account_prompt_quit_login_with_pwd);
        CustomNoticeDialogUtil.intercept(mContext, prompt, r);
    }

    @Override
    protected int getType() {
        // 20 is the number FragmentLoginWithCode's onBack shows for its KEY_FROM case 20.
        return 20;
    }

    /**
     * An instance is bound in initId, and each method forwards to a private action: forgot
     * password, login with all its checks, or switching to code login.
     */
    public class BindingListener {
        //忘记密码
        public void clickForget() {
            forgetPassword();
        }

        //登录
        public void clickLogin() {
            login();
        }

        //通过验证码登录
        public void clickLoginWithCode() {
            loginWithVerifyCode();
        }
    }
}
