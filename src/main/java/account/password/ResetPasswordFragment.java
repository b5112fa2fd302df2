/*
 * Collects a new password twice for the account held by the login activity and sends a reset
 * request through ResetPasswordPresenter, which is given this fragment as its StateListener. The
 * layout's confirm handler calls submit, which runs the network, phone and password checks in
 * order; resetPassword then builds the JSON body. Every result callback first calls
 * finishLoginFlow. On success the typed password is passed to fragment number 20 with auto-login
 * set, while the other results only show a message.
 */
package account.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;

import account.databinding.BaseDoublePasswordBinding;
import account.dialog.AccountDialogs;
import account.dialog.BackgroundUtil;
import account.presenter.ResetPasswordPresenter;

import app.callback2.RequestParams;
import app.callback2.StateListener;

import ui.base.BaseLoginFragment;
import ui.base.BasePresenter;

public class ResetPasswordFragment extends BaseLoginFragment implements StateListener {

    @Override
    public void onSuccess() {
        // Each result callback calls this first, pairing with the refreshLoginState call made in
        // resetPassword before the request.
        finishLoginFlow();
        Toast.makeText(context, R.string.account_user_pwd_success_reset, Toast.LENGTH_SHORT).show();
        Bundle bundle = createBundle();
        bundle.putBoolean("KEY_AUTO_LOGIN", true);
        // The password is read back from the first field, so that field must still hold what was
        // submitted when this callback runs.
        bundle.putString("RESULT_PASSWORD", getBinding().passwordOne.getInputPassword());
        ((ActivityLogin) activity).switchFragment(20, bundle, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_reset_pwd_new_pwd;
    }

    @Override
    public void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        // ConfirmAction is the handler the layout's button reaches; its confirm method starts
        // submit.
        getBinding().setHandler(new ConfirmAction());
        getBinding().passwordOne.setHint(getString(R.string.user_set_new_pwd));
        getBinding().passwordTwo.setHint(getString(R.string.user_sure_new_pwd));
        BackgroundUtil.setViewBackground(
                getBinding().button, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }

    @Override
    public BasePresenter createPresenter() {
        return new ResetPasswordPresenter(context, this);
    }

    @Override
    public boolean onBackPressed() {
        // Both branches show the quit dialog. Only the return value differs: true when arguments
        // exist, false when the fragment was created without them.
        if (getArguments() != null) {
            getArguments().getInt("KEY_FROM");

            showQuitDialog();
        } else {
            showQuitDialog();
            return false;
        }

        return true;
    }

    public BaseDoublePasswordBinding getBinding() {
        return (BaseDoublePasswordBinding) binding;
    }

    public final void showQuitDialog() {
        String quitMessage = context.getString(R.string.account_prompt_quit_modify_pwd);
        AccountDialogs.showPromptDialog(context, quitMessage, new Runnable() {
            @Override
            public void run() {
                // When the dialog runs this callback, the whole login activity finishes, not just
                // this fragment.
                ResetPasswordFragment.this.getLoginActivity().finish();
            }
        });
    }

    /** 提交 */
    public final void submit() {
        // Each check returns early on failure, so no request is sent unless network, phone,
        // password and the match check all pass.
        if (!checkNetwork()) {
            return;
        }

        String account = getBinding().getAccount().getAccount();
        if (!isPhoneValid(account)) {
            return;
        }

        String passwordOne = getBinding().passwordOne.getInputPassword();
        String passwordTwo = getBinding().passwordTwo.getInputPassword();
        if (!isPasswordValid(passwordOne)) {
            return;
        }
        // Only the first field goes through isPasswordValid. The second must simply equal it, so a
        // valid first entry with a differing confirmation stops here with a toast.
        if (!TextUtils.equals(passwordOne, passwordTwo)) {
            Toast.makeText(context, R.string.account_two_unlike, Toast.LENGTH_SHORT).show();
            return;
        }

        resetPassword(account, passwordOne);
    }

    /**
     * 重置密码
     */
    public final void resetPassword(String account, String newPassword) {
        // This runs before the request is built; whichever StateListener callback answers later
        // calls finishLoginFlow.
        refreshLoginState();
        RequestParams params = new RequestParams(context);
        // The cast on the next line relies on createPresenter returning a ResetPasswordPresenter.
        String jsonParams = params.putPhoneNum(account).putPassword(newPassword).putSharedInfo(context).toJsonString();
        ((ResetPasswordPresenter) presenter).resetPassword(jsonParams);
    }

    @Override
    public int getType() {
        // 31 is the same number VerifyCodeFragment passes to switchFragment after its code check
        // passes.
        return 31;
    }

    @Override
    public void onFailure() {
        finishLoginFlow();
        Toast.makeText(context, R.string.account_user_pwd_reset_failed, Toast.LENGTH_SHORT).show();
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

    /** 按钮处理事件 */
    public class ConfirmAction {
        /**
         * Only forwards to submit; initView installs this object as the binding's handler.
         */
        public void confirm() {
            submit();
        }
    }
}
