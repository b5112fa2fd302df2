/*
 * Screen where the user enters a phone number and the server is asked what kind of account it
 * belongs to. Data binding holds a BindingAccount and a BindingListener; clickLogin checks
 * agreement, login checks network and number, and toServer builds the request with
 * RequestParamGenerator for PresenterInputAccount.tryLogin. The presenter answers through
 * IViewTryLogin callbacks, each closing the progress dialog first; four of them store the number
 * in ActivityLogin and open screen 10, 20, 21 or 22. onWxLoginSuccess either opens screen 11 or
 * completes the login through ActivityLogin.
 */
package com.galtenor.user.account.ui.entrance;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentInputAccountBinding;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.presenters.entrance.PresenterInputAccount;
import com.galtenor.user.account.util.CustomNoticeDialogUtil;
import com.galtenor.user.account.util.ViewUtil;

import org.json.JSONObject;

/**
 * 填写账号phoneNum
 */
public class FragmentInputAccount extends BaseUserFragment<ContractUser.IPresenterTryLogin> implements ContractUser.IViewTryLogin {
    private static final String TAG = "FragmentInputAccount";
    public static final String BUNDLE_OAUTH_RESULT = "oauth_result";
    public static final String BUNDLE_OAUTH_ERROR = "oauth_error";
    public static final String BUNDLE_OAUTH_MSC = "oauth_suc";
    public static final String BUNDLE_OAUTH_CODE = "oauth_code";

    private static final int REQUEST_TYPE = 1;
    private boolean isLogin;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected AccountFragmentInputAccountBinding getDataBinding() {
        return (AccountFragmentInputAccountBinding) mDataBinding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_input_account;
    }

    @Override
    protected void initId() {
        getDataBinding().setBindingAccount(new BindingAccount(""));
        getDataBinding().setBindingListener(new BindingListener());
        getDataBinding().setViewModel(ViewModelProviders.of(this).get(AccountInputViewModel.class));
        // Each change of the agreement state re-runs notifyEmpty, so it is refreshed when the
        // agreement changes as well as when the text changes through afterTextChanged.
        getDataBinding().getBindingAccount().getHasAgress().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean agreed) {
                FragmentInputAccount.this.getDataBinding().getBindingAccount().notifyEmpty();
            }
        });
        getDataBinding().edtAccount.requestFocus();

        // When KEY_FROM is one of the codes this fragment itself opens (10, 20, 21, 22, 43), the
        // number kept by ActivityLogin is filled in again; any other value, including a missing
        // key read as 0, leaves the field empty.
        if (getArguments() != null) {
            int from = getArguments().getInt("KEY_FROM");
            if (from == 21 || from == 10 || from == 20 || from == 22
                    || from == 43) {
                getDataBinding().getBindingAccount().setAccount(getActivityLogin().getPhoneNumber());
            }
        }
        ViewUtil.setBackground(getDataBinding().btnNext, mContext.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        mRootFragmentView.findViewById(R.id.free_password_layout).setVisibility(View.GONE);
    }

    @Override
    public BasePresenter initPresenter() {
        return new PresenterInputAccount(mContext, this);
    }

    public class BindingListener {
        public void clickLogin(BindingAccount bindingAccount) {
            // Nothing is sent until the agreement flag is true; otherwise a toast asks the user to
            // accept first.
            if (!bindingAccount.getHasAgress().getValue()) {
                Toast.makeText(mContext, R.string.account_please_agree_privacy_and_user_service_protocol_first, Toast.LENGTH_SHORT).show();
                return;
            }
            FragmentInputAccount.this.login(bindingAccount.getAccount());
        }

        public void clickClear(BindingAccount bindingAccount) {
            bindingAccount.setAccount("");
        }

        public void afterTextChanged(BindingAccount bindingAccount) {
            bindingAccount.notifyEmpty();
        }

        /**
         * Opens screen 43 with the standard bundle instead of asking the server about the number.
         */
        public void loginWithoutPwd() {
            getActivityLogin().showFragment(43, generateBundle(), false);
        }
    }

    /**
     * Network is checked first, then the number format; the request is sent only when both pass.
     */
    private void login(String phone) {
        if (!checkNetwork()) {
            return;
        }
        if (!checkMobile(phone)) {
            return;
        }

        toServer(phone, "******");
    }

    /**
     * The dialog opened here is closed by each presenter callback below, and the number written
     * back into the binding is what those callbacks later store in ActivityLogin.
     */
    private void toServer(String phone, String pwd) {
        showProgressDialog();
        getDataBinding().getBindingAccount().setAccount(phone);
        JSONObject jsonObject = new JSONObject();
        RequestParamGenerator generator = new RequestParamGenerator(mContext);
        String request = generator
                .account(phone)
                .password(pwd)
                .addPackInfo(mContext)
                .generate();
        ((PresenterInputAccount) mPresenter).tryLogin(request);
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
        String btn1Text = mContext.getString(R.string.account_prompt_quit_login_register);
        String btn2Text = mContext.getString(R.string.account_content_quit_current_page);
        CustomNoticeDialogUtil.intercept(mContext, btn1Text, btn2Text, runnable);
        return true;
    }

    /**
     * Unregistered numbers go to screen 10; the number is stored first so that screen and a later
     * return here can read it.
     */
    @Override
    public void onAccountNotExist() {
        hideProgressDialog();
        getActivityLogin().setPhoneNum(getDataBinding().getBindingAccount().getAccount());

        getActivityLogin().showFragment(10, generateBundle(), false);
    }

    @Override
    public void onAccountWithNoPwd() {
        hideProgressDialog();
        getActivityLogin().setPhoneNum(getDataBinding().getBindingAccount().getAccount());
        getActivityLogin().showFragment(21, generateBundle(), false);
    }

    @Override
    public void onAccountHasPwd() {
        hideProgressDialog();
        getActivityLogin().setPhoneNum(getDataBinding().getBindingAccount().getAccount());
        getActivityLogin().showFragment(20, generateBundle(), false);
    }

    @Override
    public void onVipAccountNewDevice() {
        hideProgressDialog();
        getActivityLogin().setPhoneNum(getDataBinding().getBindingAccount().getAccount());
        getActivityLogin().showFragment(22, generateBundle(), false);
    }

    @Override
    public void onWxLoginSuccess(String extraInfo) {
        hideProgressDialog();
        // A null payload is treated as a server failure and no success toast is shown.
        if (extraInfo == null) {
            Log.d(TAG, "onLoginSuccess: failed extraInfo == null");
            showServerException();
        } else {
            Toast.makeText(mContext, R.string.account_login_success, Toast.LENGTH_SHORT).show();
            try {
                final JSONObject jsonObject = new JSONObject(extraInfo);
                // An isset_pwd of 0, or a missing one (the optInt default), opens screen 11 with
                // the whole response under KEY_RESPONSE; the return skips the onLoginSuccess call
                // below, though the success toast has already been shown.
                int isset_pwd = jsonObject.optInt("isset_pwd");
                if (isset_pwd == 0) {
                    Bundle bundle = generateBundle();
                    bundle.putString("KEY_RESPONSE", extraInfo);
                    ((ActivityLogin) mActivity).showFragment(11, bundle, false);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            getActivityLogin().onLoginSuccess(getDataBinding().getBindingAccount().getAccount(),
                    "", extraInfo);
        }
    }

    @Override
    public void onWxNotBind(String openId, String token) {
        hideProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getType() {
        return REQUEST_TYPE;
    }

    /**
     * Server or parse failures from the presenter end here, closing the dialog before the shared
     * error message.
     */
    @Override
    public void onError() {
        hideProgressDialog();
        showServerException();
    }
}
