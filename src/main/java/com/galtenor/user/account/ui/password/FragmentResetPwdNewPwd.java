/*
 * Second step of the password reset: the user types a new password twice for the phone number held
 * by the login activity, and it is sent through PresenterResetPwdNewPwd. The presenter answers
 * through the IViewSetPassword callbacks, and each callback hides the progress dialog that
 * toServer shows before sending. On success it opens screen 20 with an auto-login flag and the
 * typed password. Backing out asks for confirmation before the whole login activity is finished.
 */
package com.galtenor.user.account.ui.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentResetPwdNewPwdBinding;
import com.galtenor.user.account.presenters.password.PresenterResetPwdNewPwd;
import com.galtenor.user.account.util.CustomNoticeDialogUtil;
import com.galtenor.user.account.util.ViewUtil;

public class FragmentResetPwdNewPwd extends BaseUserFragment<PresenterResetPwdNewPwd>
        implements ContractUser.IViewSetPassword{

    @Override
    protected AccountFragmentResetPwdNewPwdBinding getDataBinding() {
        return (AccountFragmentResetPwdNewPwdBinding)mDataBinding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_reset_pwd_new_pwd;
    }

    @Override
    protected void initId() {
        // reset() reads the account from this binding, so the binding must be set before the click
        // handler can fire.
        getDataBinding().setBindingAccount(new BindingAccount(getActivityLogin().getPhoneNumber()));
        getDataBinding().setHandler(new SetNewPwdHandler());
        getDataBinding().piPwdOne.setHint(getString(R.string.user_set_new_pwd));
        getDataBinding().piPwdTwo.setHint(getString(R.string.user_sure_new_pwd));

        //设置背景
        ViewUtil.setBackground(getDataBinding().btnSet,mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }



    @Override
    public BasePresenter initPresenter() {
        return new PresenterResetPwdNewPwd(mContext, this);
    }

    public class SetNewPwdHandler {
        public void clickReset(){
            reset();
        }
    }

    /**
     * Checks run in a fixed order: network, phone number, rules for the first password, then the
     * match. The first check that fails stops the reset, so no request is sent. For example,
     * "abc123" and "abc124" pass checkPassword on the first entry, then fail the match and only
     * show a toast.
     */
    private void reset(){
        if(!checkNetwork()){
            return;
        }

        String account = getDataBinding().getBindingAccount().getAccount();
        if(!checkMobile(account)){
            return;
        }

        String pwdOne = getDataBinding().piPwdOne.getInputPassword();
        String pwdSecond = getDataBinding().piPwdTwo.getInputPassword();

        if(!checkPassword(pwdOne)){
            return;
        }

        // Only the first entry goes through checkPassword; the second entry only has to match it
        // exactly.
        if(!TextUtils.equals(pwdOne, pwdSecond)){
            Toast.makeText(mContext, R.string.account_two_unlike, Toast.LENGTH_SHORT).show();
            return;
        }

        toServer(account, pwdOne);
    }

    private void toServer(String account, String password) {
        showProgressDialog();
        // The presenter gets one parameter string, already built from the phone number, the new
        // password and the package info.
        String param = new RequestParamGenerator(mContext)
                .phoneNum(account)
                .password(password)
                .addPackInfo(mContext)
                .generate();

        ((PresenterResetPwdNewPwd) mPresenter).setPassword(param);
    }

    @Override
    public void onSetSuccess() {
        hideProgressDialog();
        Toast.makeText(mContext, R.string.account_user_pwd_success_reset,
                Toast.LENGTH_SHORT).show();
        // The bundle from generateBundle is extended with the auto-login flag and the password,
        // then passed to screen 20 with false as the third argument.
        Bundle bundle = generateBundle();
        bundle.putBoolean("KEY_AUTO_LOGIN", true);
        // The password is read again from the input field here, not taken from the value that was
        // sent.
        bundle.putString("RESULT_PASSWORD", getDataBinding().piPwdOne.getInputPassword());
        ((ActivityLogin)mActivity).showFragment(20, bundle, false);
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
        Toast.makeText(mContext, R.string.account_user_pwd_reset_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        hideProgressDialog();
        showServerException();
    }

    private void login() {
    }

    @Override
    public boolean onBack() {
        // quit() runs whether or not arguments exist; only the return value differs, which is true
        // with arguments and false without.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getInt("KEY_FROM");
            quit();
            return true;
        } else {
            quit();
            return false;
        }
    }

    /**
     * The finish runnable is passed to CustomNoticeDialogUtil.intercept together with the quit
     * prompt; the activity finishes only if that runnable is run.
     */
    private void quit() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getActivityLogin().finish();
            }
        };

        String message = mContext.getString(R.string.account_prompt_quit_modify_pwd);
        CustomNoticeDialogUtil.intercept(mContext, message, r);
    }

    @Override
    protected int getType() {
        // The verify-code screen passes 31 to showFragment to open this screen.
        return 31;
    }
}
