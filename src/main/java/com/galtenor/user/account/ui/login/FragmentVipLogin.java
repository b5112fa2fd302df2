/*
 * Logs a VIP user in with a phone number and a verification code, using the same presenter class
 * as ordinary code login. initId fills the binding with the activity's phone number and sets up
 * the code checker. A click runs login, which validates the input, and toServer then sends params
 * that include type 1. Results return through the IViewLogin callbacks, each of which hides the
 * progress dialog. There is no auto-login path here, and on success the activity always receives
 * an empty password.
 */
package com.galtenor.user.account.ui.login;

import android.widget.Toast;

import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.controls.processor.LoginVerifyCodeProcessor;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentLoginVipBinding;
import com.galtenor.user.account.presenters.login.PresenterLoginWithCode;
import com.galtenor.user.account.util.AES;
import com.galtenor.user.account.util.LogUtil;
import com.galtenor.user.account.util.ViewUtil;

/**
 * VIP登录的fragment
 */
public class FragmentVipLogin extends BaseUserFragment implements ContractUser.IViewLogin {

    /**
     * Added as the request type in toServer.
     */
    private static final int LOGIN_TYPE = 1;

    @Override
    protected AccountFragmentLoginVipBinding getDataBinding() {
        return (AccountFragmentLoginVipBinding) mDataBinding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_login_vip;
    }

    @Override
    protected void initId() {
        // The account comes from the activity's phone number, and vccChecker is given that same
        // account on the next lines.
        getDataBinding().setBindingAccount(new BindingAccount(getActivityLogin().getPhoneNumber()));
        getDataBinding().setLoginHandler(new VipLoginHandler());
        getDataBinding().vccChecker.setPhoneNum(getDataBinding().getBindingAccount().getAccount());
        getDataBinding().vccChecker.setProcessor(new LoginVerifyCodeProcessor());
        ViewUtil.setBackground(getDataBinding().btnLogin, mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter initPresenter() {
        // PresenterLoginWithCode is the same presenter FragmentLoginWithCode uses. Only the params
        // built in toServer differ, here by adding the type.
        return new PresenterLoginWithCode(mContext,this);
    }

    private void login() {
        // The checks run in order: network, then mobile, then verify code. Any false result
        // returns before a request is built.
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
        // Every outcome callback below starts by hiding this dialog.
        showProgressDialog();
        long currentTime = System.currentTimeMillis();
        String currentTimeSecret = AES.encryptToBase64(currentTime + "");
        LogUtil.d(TAG,"tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + currentTime);
        // The verification code and type 1 travel in params, and the timestamp is passed to the
        // presenter separately.
        RequestParamGenerator generator = new RequestParamGenerator(mContext)
                .account(mobile)
                .verifyCode(code)
                .type(LOGIN_TYPE);
        // Pack info is added before generate() so the returned string includes it.
        generator.addPackInfo(mContext);
        String params = generator.generate();
        ((ContractUser.IPresenterLogin)mPresenter).login(params,currentTime);
    }

    @Override
    public void onLoginSuccess(String response) {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_login_success,Toast.LENGTH_SHORT).show();
        // There is no password in VIP login, so an empty string is passed with the account and the
        // raw response.
        getActivityLogin().onLoginSuccess(getDataBinding().getBindingAccount().getAccount(),"",response);
    }

    @Override
    public void onAccountNotExist() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_no_register,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCredentialError() {
        hideProgressDialog();
        // A credential error is reported as a wrong verification code, since the code is the only
        // credential entered here.
        Toast.makeText(mContext, R.string.account_user_verify_code_not_right,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVerifyCodeExpired() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_user_verify_code_over_time,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        hideProgressDialog();
        showServerException();
    }


    /**
     * 是否消费按键事件。
     *
     * @return true 表示消费点击事件，false表示不处理返回键
     */
    @Override
    public boolean onBack() {
        // Without arguments, the back press is left unhandled.
        if (getArguments() == null) {
            return false;
        }
        int from = getArguments().getInt("KEY_FROM");
        // Only source 1 is handled. Any other KEY_FROM, including 0 when the key is absent,
        // returns false.
        if (from == 1) {
            getActivityLogin().showFragment(1, generateBundle(), true);
            return true;
        }
        return false;
    }

    @Override
    protected int getType() {
        // 22 differs from the 20 and 21 that the password and code login fragments return.
        return 22;
    }

    /**
     * An instance is bound in initId. clickLogin runs login with all of its checks.
     */
    public class VipLoginHandler {
        //登录
        public void clickLogin() {
            login();
        }
    }

}
