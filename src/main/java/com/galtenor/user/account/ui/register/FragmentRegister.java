/*
 * Registration screen: for the activity's phone number, the user enters a verify code and, when
 * shown, an invite code, and the request goes to IPresenterRegister. The register button stays
 * disabled until the checker reports a non-empty code. Success opens screen 21 with the auto-login
 * flag and the verify code. Failure shows the server's message or a default text. The invite-code
 * field is hidden when the stored package info holds a non-empty rid.
 */
package com.galtenor.user.account.ui.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.controls.processor.RegisterVerifyCodeProcessor;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentRegisterBinding;
import com.galtenor.user.account.presenters.register.PresenterRegister;
import com.galtenor.user.account.util.Decrypt;
import com.galtenor.user.account.util.SpUtils;
import com.galtenor.user.account.util.ViewUtil;

import org.json.JSONObject;

public class FragmentRegister extends BaseUserFragment<ContractUser.IPresenterRegister> implements ContractUser.IViewRegister {
    private static final String TAG = "FragmentRegister";

    @Override
    protected AccountFragmentRegisterBinding getDataBinding() {
        return (AccountFragmentRegisterBinding)mDataBinding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_register;
    }

    @Override
    protected void initId() {
        //设置背景颜色
        ViewUtil.setBackground(getDataBinding().btnRegister,mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        // The button starts disabled; the listener registered below is the only place in this file
        // that enables it.
        getDataBinding().btnRegister.setEnabled(false);

        getDataBinding().setBindingAccount(new BindingAccount(getActivityLogin().getPhoneNumber()));
        getDataBinding().setRegisterHandler(new RegisterHandler());
        getDataBinding().vccChecker.setProcessor(new RegisterVerifyCodeProcessor());
        getDataBinding().vccChecker.setShowInviteCode(showInviteCodeEdt());
        // The listener field is set by its initializer when the fragment is constructed, so it is
        // already non-null when initId runs.
        getDataBinding().vccChecker.setVerifyCodeChangeListener(verifyCodeChangeListener);

    }

    @Override
    public BasePresenter initPresenter() {
        return new PresenterRegister(mContext, this);
    }

    final VerifyCodeChecker.VerifyCodeChangeListener verifyCodeChangeListener = new VerifyCodeChecker.VerifyCodeChangeListener() {
        @Override
        public void onVerifyCodeChanged(String number) {
            // A null or empty code disables the button, and any code of one or more characters,
            // such as "4", enables it.
            boolean enable = (number != null && number.length() > 0);
            getDataBinding().btnRegister.setEnabled(enable);
        }
    };

    @Override
    public void onRegisterSuccess(int resultCode) {
        ((ActivityLogin)mActivity).hideProgressDialog();
        Bundle bundle = generateBundle();
        bundle.putBoolean("KEY_AUTO_LOGIN", true);
        // The verify code is read from the checker when the callback arrives and goes to screen 21
        // with the auto-login flag.
        bundle.putString("KEY_VERIFY_CODE", getDataBinding().vccChecker.getVerifyCode());
        ((ActivityLogin)mActivity).showFragment(21, bundle, false);
    }

    @Override
    public void onRegisterFailed(String message) {
        hideProgressDialog();
        // A non-empty server message takes priority; null or empty falls back to the default
        // failure text.
        if(!TextUtils.isEmpty(message)){
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(mContext, R.string.account_register_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError() {
        hideProgressDialog();
        showServerException();
    }

    public class RegisterHandler{
        public void registerClick(){
            register();
        }
    }

    private void register(){
        // Checks run in order: network, phone number, verify code. The first failure returns
        // without showing the progress dialog.
        if(!checkNetwork()){
            return;
        }

        if(!checkMobile(getDataBinding().getBindingAccount().getAccount())){
            return;
        }

        if(!checkVerifyCode(getDataBinding().vccChecker)){
            return;
        }

        toServer(getDataBinding().getBindingAccount().getAccount(),
                getDataBinding().vccChecker.getVerifyCode(),
                getDataBinding().vccChecker.getInviteCode()
                );

    }

    /**
     * 是否显示邀请码编辑框
     * @return true：显示
     */
    private boolean showInviteCodeEdt(){
        // Reads the encrypted JSON stored under this key in the "sharePackageInfo" preferences,
        // then decrypts and parses it. The result is false only when "rid" is present and
        // non-empty; a missing entry, an empty rid or a parse failure leaves the invite-code field
        // shown.
        String key = "sharedJsonInfo";
        String sharedJsonInfo = SpUtils.getInstance(mContext, "sharePackageInfo")
                .getString(key, "");
        if (!TextUtils.isEmpty(sharedJsonInfo)) {
            String pwd = "DECRYPT_KEY_PLACEHOLDER";
            String decrypt = Decrypt.decrypt(sharedJsonInfo, pwd, "utf-8");

            try {
                JSONObject jobj = new JSONObject(decrypt);
                String rid = jobj.optString("rid");
                if (!TextUtils.isEmpty(rid)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private void toServer(String account, String password, String inviteCode) {
        ((ActivityLogin)mActivity).showProgressDialog();
        // The parameter named password holds the verify code from register() and is written with
        // verifyCode(), alongside the account, the invite code and the package info.
        String param = new RequestParamGenerator(mContext)
                .account(account)
                .verifyCode(password)
                .inviteCode(inviteCode)
                .addPackInfo(mContext)
                .generate();

        ((ContractUser.IPresenterRegister) mPresenter).register(param);

    }

    @Override
    public boolean onBack() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            int from = arguments.getInt("KEY_FROM");
            // Only KEY_FROM value 1 goes back to screen 1 and consumes the press. Any other value,
            // or no arguments, returns false.
            switch (from) {
                case 1: {
                    Bundle bundle = generateBundle();
                    getActivityLogin().showFragment(1, bundle, true);
                    return true;
                }

                default:
                    break;
            }
        }

        return false;
    }

    @Override
    protected int getType() {
        // 10 is the type this fragment reports through getType.
        return 10;
    }
}
