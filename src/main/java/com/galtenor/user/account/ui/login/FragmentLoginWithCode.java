/*
 * Logs a user in with a phone number and a verification code. initId fills the binding with the
 * activity's phone number and sets up the code checker. A tap on the login button, or auto-login
 * from initArguments, runs login, which validates the input; toServer then builds a params string
 * and passes it to the presenter. The presenter answers through the IViewLogin callbacks, and each
 * of them hides the progress dialog that toServer showed. On success, the isset_pwd field of the
 * response decides between opening fragment 11 and handing off to the activity, and onBack routes
 * according to the KEY_FROM argument.
 */
package com.galtenor.user.account.ui.login;

import android.os.Bundle;
import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.controls.processor.LoginVerifyCodeProcessor;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentLoginWithCodeBinding;
import com.galtenor.user.account.presenters.login.PresenterLoginWithCode;
import com.galtenor.user.account.util.AES;
import com.galtenor.user.account.util.CustomNoticeDialogUtil;
import com.galtenor.user.account.util.LogUtil;
import com.galtenor.user.account.util.ViewUtil;

import org.json.JSONObject;

/**
 * 利用验证码登录的fragment
 */
public class FragmentLoginWithCode extends BaseUserFragment implements ContractUser.IViewLogin {

    private static final int LOGIN_TYPE = 1;

    @Override
    protected AccountFragmentLoginWithCodeBinding getDataBinding() {
        return (AccountFragmentLoginWithCodeBinding) mDataBinding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_login_with_code;
    }

    @Override
    protected void initId() {
        // The account starts as the activity's phone number, and the line after next passes that
        // same account to vccChecker, so both begin with one number.
        getDataBinding().setBindingAccount(new BindingAccount(getActivityLogin().getPhoneNumber()));
        getDataBinding().setLoginHandler(new LoginHandler());
        getDataBinding().vccChecker.setPhoneNum(getDataBinding().getBindingAccount().getAccount());
        getDataBinding().vccChecker.setProcessor(new LoginVerifyCodeProcessor());
        ViewUtil.setBackground(getDataBinding().btnLogin, mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    protected void initArguments() {
        // Without arguments, or when KEY_AUTO_LOGIN is absent (Bundle returns false), nothing
        // happens here and the screen waits for a click.
        if (getArguments() != null) {
            boolean isAuto = getArguments().getBoolean("KEY_AUTO_LOGIN");
            String code = getArguments().getString("KEY_VERIFY_CODE");
            if (isAuto) { 
                // The code goes into the checker before login runs, so checkVerifyCode and
                // getVerifyCode read it. login still applies every check and can stop without
                // sending anything.
                getDataBinding().vccChecker.setVerifyCode(code);
                login();
            }
        }
    }

    @Override
    public BasePresenter initPresenter() {
        return new PresenterLoginWithCode(mContext,this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The checks run in order: network, then mobile, then code. The first one that returns false
     * ends the attempt, so a request is sent only when all three pass.
     */
    private void login() {
        if(!checkNetwork()) {
            return ;
        }
        if(!checkMobile(getDataBinding().getBindingAccount().getAccount())) {
            return ;
        }
        if(!checkVerifyCode(getDataBinding().vccChecker)) {
            return ;
        }

        toServer(getDataBinding().getBindingAccount().getAccount(),getDataBinding().vccChecker.getVerifyCode());
    }

    private void toServer(String mobile,String code) {
        // Every IViewLogin callback below starts by hiding this dialog, so each server outcome
        // closes it.
        showProgressDialog();
        // One millisecond timestamp is logged in encrypted form and also passed to the presenter
        // alongside the params string.
        long currentTime = System.currentTimeMillis();
        String currentTimeSecret = AES.encryptToBase64(currentTime + "");
        LogUtil.d(TAG,"tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + currentTime);
        RequestParamGenerator generator = new RequestParamGenerator(mContext)
                .account(mobile)
                .verifyCode(code);
        // Pack info is added before generate(), because the returned String is fixed once produced
        // and later additions would not reach params.
        generator.addPackInfo(mContext);
        String params = generator.generate();
        ((ContractUser.IPresenterLogin)mPresenter).login(params,currentTime);
    }

    @Override
    public void onLoginSuccess(String userInfo) {
        hideProgressDialog();
        // The toast comes before the branch, so both the set-password path and the normal path
        // show it.
        Toast.makeText(mContext, R.string.account_login_success,Toast.LENGTH_SHORT).show();
        try {
            JSONObject object = new JSONObject(userInfo);
            // optInt gives 0 when the key is missing or not numeric, so a response without
            // isset_pwd also goes to the set-password branch. For example, {"isset_pwd":1} skips
            // that branch and reaches the activity call below.
            int isset_pwd = object.optInt("isset_pwd");
            //表示没有密码，跳转到设置密码的界面
            if (isset_pwd == 0) {
                // The raw response is carried to fragment 11 under KEY_RESPONSE, and the return
                // stops the activity's onLoginSuccess from also running.
                Bundle bundle = generateBundle();
                bundle.putString("KEY_RESPONSE", userInfo);
                ((ActivityLogin)mActivity).showFragment(11, bundle, false);
                return;
            }
        } catch (Exception e) {
            // If userInfo is not valid JSON, the exception is only printed, and control falls
            // through to the normal success call below.
            e.printStackTrace();
        }
        // A code login has no password, so an empty string fills the password slot.
        getActivityLogin().onLoginSuccess(getDataBinding().getBindingAccount().getAccount(), "", userInfo);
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
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_user_verify_code_over_time,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        hideProgressDialog();
        // Failures that are not a missing account, bad credentials or an expired code end here,
        // with the base class's server-exception display.
        showServerException();
    }


    /**
     * 是否消费按键事件。
     * @return true 表示消费点击事件，false表示不处理返回键
     */
    @Override
    public boolean onBack() {
        if (getArguments() != null) {
            // getInt returns 0 when KEY_FROM is absent. That value hits the default case, which
            // does nothing, yet the method still returns true.
            int from = getArguments().getInt("KEY_FROM");
            switch (from) {
                case 1:
                    getActivityLogin().showFragment(1, generateBundle(), true);
                    break;
                case 10:
                    quit();
                    break;
                case 20:
                    // 20 is the value FragmentLoginWithPwd.getType returns.
                    getActivityLogin().showFragment(20, generateBundle(), true);
                    break;
                default:
                    break;
            }

            // This flag is checked after the switch and regardless of it. For example, from 10
            // with the flag set runs quit() and then also showFragment(1).
            boolean isFreePwdLoginFailed = getArguments().getBoolean("KEY_FREE_PWD_LOGIN_FAILED");
            if (isFreePwdLoginFailed) {
                getActivityLogin().showFragment(1, generateBundle(), true);
            }
            // Any non-null arguments make the back press count as consumed, even when no case
            // matched and the flag is false.
            return true;
        }
        return false;
    }

    private void quit() {
        // finish() is wrapped in a Runnable and handed, with the prompt, to
        // CustomNoticeDialogUtil.intercept instead of being called directly.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getActivityLogin().finish();
            }
        };

        String prompt = mContext.getString(R.string.account_prompt_quit_login_with_code);
        CustomNoticeDialogUtil.intercept(mContext, prompt, r);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The checker is released after super.onDestroyView(), while the binding reference is
        // still used to reach it.
        getDataBinding().vccChecker.release();
    }

    @Override
    protected int getType() {
        // 21 is the value FragmentLoginWithPwd passes to showFragment in loginWithVerifyCode.
        return 21;
    }

    /**
     * An instance is set on the binding in initId. clickLogin goes through login, so clicks and
     * auto-login share the same checks.
     */
    public class LoginHandler {
        //登录
        public void clickLogin() {
            login();
        }
    }
}
