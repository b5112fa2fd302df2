/*
 * Optional password step after a login: it keeps the login response passed in KEY_RESPONSE, lets
 * the user set a password for the phone number, and on success hands the phone number, password
 * and response to the activity's onLoginSuccess. The request goes through PresenterSetPassword,
 * which answers through the IViewSetPassword callbacks. Skipping or pressing back completes the
 * login in the same way but with an empty password.
 */
package com.galtenor.user.account.ui.password;

import android.widget.Toast;

import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentSetPasswordBinding;
import com.galtenor.user.account.presenters.password.PresenterSetPassword;
import com.galtenor.user.account.util.ViewUtil;

public class FragmentSetPassword extends BaseUserFragment implements ContractUser.IViewSetPassword {
    private static final String TAG = "FragmentSetPassword";
    /**
     * Starts as "" so that skip and back still pass a response when no arguments were given;
     * Bundle.getString can replace it with null if the key is missing.
     */
    private String loginResponse = "";


    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_set_password;
    }

    @Override
    protected AccountFragmentSetPasswordBinding getDataBinding() {
       return (AccountFragmentSetPasswordBinding) mDataBinding;
    }

    @Override
    protected void initId() {
        getDataBinding().setBindingAccount(new BindingAccount(getActivityLogin().getPhoneNumber()));
        getDataBinding().setSetPwdHandler(new SetPwdHandler());
        getDataBinding().piPwd.setHint(getString(R.string.account_set_password));

        //设置背景
        ViewUtil.setBackground(getDataBinding().btnSet,mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    protected void initArguments() {
        if (getArguments() != null) {
            loginResponse = getArguments().getString("KEY_RESPONSE");
        }
    }

    @Override
    public BasePresenter initPresenter() {
        return new PresenterSetPassword(mContext, this);
    }

    public class SetPwdHandler {
        public void setPwdAndLoginClick(){
            setPassword();
        }

        public void skipClick(){
            skip();
        }
    }

    @Override
    public void onSetSuccess() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_user_pwd_success_set,
                Toast.LENGTH_SHORT).show();
        // The account comes from the binding and the password is read again from the input field,
        // together with the stored login response.
        getActivityLogin().onLoginSuccess(getDataBinding().getBindingAccount().getAccount(),
                getDataBinding().piPwd.getInputPassword(), loginResponse);
    }

    @Override
    public void onPhoneUnbind() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_user_phone_num_un_bound,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSetFailed() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_user_pwd_set_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        hideProgressDialog();
        showServerException();
    }

    /**
     * Checks run in order: network, phone number, password rules. The first failure returns before
     * toServer, so the progress dialog is never shown.
     */
    private void setPassword(){
        if(!checkNetwork()){
            return;
        }

        String account = getDataBinding().getBindingAccount().getAccount();
        if(!checkMobile(account)){
            return;
        }

        String password = getDataBinding().piPwd.getInputPassword();
        if(!checkPassword(password)){
            return;
        }

        toServer(account, password);
    }

    private void skip(){
        // This uses the activity's phone number, not the binding's account. Both start from the
        // same value in initId.
        getActivityLogin().onLoginSuccess(getActivityLogin().getPhoneNumber(), "", loginResponse);
    }

    private void toServer(String account, String password) {
        // The dialog shown here is hidden by whichever IViewSetPassword callback the presenter
        // calls.
        showProgressDialog();
        String param = new RequestParamGenerator(mContext)
                .phoneNum(account)
                .password(password)
                .addPackInfo(mContext)
                .generate();

        ((PresenterSetPassword) mPresenter).setPassword(param);
    }

    @Override
    public boolean onBack() {
        //处理上一步
        getActivityLogin().onLoginSuccess(getActivityLogin().getPhoneNumber(), "", loginResponse);
        // Back always completes the login the same way skip does and returns true, so the back
        // press is consumed here.
        return true;
    }
    
    @Override
    protected int getType() {
        // 11 is the type this fragment reports through getType.
        return 11;
    }
}
