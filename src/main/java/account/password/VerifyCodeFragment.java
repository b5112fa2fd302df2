/*
 * Shows an SMS code check for the login activity's account. The checker view gets the phone number
 * and a ResetPwdVerifyCodeProcessor. When the layout calls BackAction.back, verifyCode moves to
 * fragment number 31, but only if checkVerifyCode passes. No presenter is created, and back
 * navigation returns to fragment 2 or 20 depending on KEY_FROM.
 */
package account.password;

import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;

import com.galtenor.user.account.controls.processor.ResetPwdVerifyCodeProcessor;
import account.databinding.BaseSmsCodeBinding;
import account.dialog.BackgroundUtil;

import ui.base.BaseLoginFragment;
import ui.base.BasePresenter;

public class VerifyCodeFragment extends BaseLoginFragment {

    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_reset_pwd_verify_code;
    }

    @Override
    public void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setHandler(new BackAction());
        getBinding().verifyCodeChecker.setPhoneNum(getBinding().getAccount().getAccount());
        getBinding().verifyCodeChecker.setProcessor(new ResetPwdVerifyCodeProcessor());
        BackgroundUtil.setViewBackground(
            getBinding().button, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created here; the code checker view handles this screen's work.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        if (getArguments() != null) {
            // A missing KEY_FROM reads as 0. That value, like any other besides 2 and 20, switches
            // nothing but still returns true.
            int from = getArguments().getInt("KEY_FROM");
            switch (from) {
                case 2:
                    getLoginActivity().switchFragment(2, createBundle(), true);
                    break;
                case 20:
                    getLoginActivity().switchFragment(20, createBundle(), true);
                    break;
            }
        } else {
            // 不做如何处理
            return false;
        }

        return true;
    }

    public BaseSmsCodeBinding getBinding() {
        return (BaseSmsCodeBinding) binding;
    }

    public final void verifyCode() {
        if (!checkVerifyCode(getBinding().verifyCodeChecker)) {
            return;
        }

        // 31 matches ResetPasswordFragment.getType, and false is passed here, unlike the true used
        // by the back switches.
        getLoginActivity().switchFragment(31, createBundle(), false);
    }

    @Override
    public int getType() {
        return 30;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the checker after the base class has torn down the view.
        getBinding().verifyCodeChecker.release();
    }

    public class BackAction {
        public void back() {
            // Calls verifyCode; it does not go through onBackPressed.
            verifyCode();
        }
    }
}
