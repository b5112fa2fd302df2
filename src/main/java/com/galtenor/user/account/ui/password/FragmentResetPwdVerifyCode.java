/*
 * First step of the password reset: a verify-code checker is bound to the activity's phone number,
 * and once checkVerifyCode passes, screen 31 (the new-password step) opens. There is no presenter;
 * the checker, given ResetPwdVerifyCodeProcessor, handles the code. On back, the KEY_FROM argument
 * decides whether screen 2 or screen 20 is shown again.
 */
package com.galtenor.user.account.ui.password;

import android.os.Bundle;

import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.controls.processor.ResetPwdVerifyCodeProcessor;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentResetPwdVerifyCodeBinding;
import com.galtenor.user.account.util.ViewUtil;

public class FragmentResetPwdVerifyCode extends BaseUserFragment {

    @Override
    protected AccountFragmentResetPwdVerifyCodeBinding getDataBinding() {
        return (AccountFragmentResetPwdVerifyCodeBinding)mDataBinding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_reset_pwd_verify_code;
    }

    @Override
    protected void initId() {
        getDataBinding().setBindingAccount(new BindingAccount(getActivityLogin().getPhoneNumber()));
        getDataBinding().setHandler(new ResetPwdHandler());

        // The checker takes its phone number from the binding set on the line above, so that
        // binding has to come first.
        getDataBinding().vccChecker.setPhoneNum(getDataBinding().getBindingAccount().getAccount());
        getDataBinding().vccChecker.setProcessor(new ResetPwdVerifyCodeProcessor());

        //设置背景
        ViewUtil.setBackground(getDataBinding().btnNext,mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }



    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    public class ResetPwdHandler {
        public void clickNext(){
            next();
        }
    }

    private void next(){
        if(!checkVerifyCode(getDataBinding().vccChecker)){
            return;
        }

        // The bundle from generateBundle is forwarded, so the new-password screen gets the same
        // base data.
        Bundle bundle = generateBundle();
        getActivityLogin().showFragment(31, bundle, false);
    }

    @Override
    public boolean onBack() {
       Bundle arguments = getArguments();
       if (arguments != null) {
           int from = arguments.getInt("KEY_FROM");

           // Only KEY_FROM values 2 and 20 change the screen; any other value, including 0 when
           // the key is absent, changes nothing but still returns true because arguments exist.
           switch (from) {
               case 2:
                   Bundle bundle = generateBundle();
                   getActivityLogin().showFragment(2, bundle, true);
                   break;

               case 20:
                   getActivityLogin().showFragment(20,generateBundle(),true);
                   break;
           }

           return true;
       }

       return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The checker is released after super.onDestroyView while the binding is still referenced
        // here.
        getDataBinding().vccChecker.release();
    }

    @Override
    protected int getType() {
        return 30;
    }
}
