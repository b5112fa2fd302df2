/*
 * Login screen where the user types an account, ticks the agreement and taps next. submitAccount
 * checks the network and the phone format. performLogin then builds a RequestParams JSON with the
 * account, a fixed masked password and shared info, and passes it to
 * AccountLoginPresenter.handleResponse. The callbacks onResume2, onPause2, onStop2 and onCreate
 * each save the typed account on the login activity and switch to fragments 10, 20, 21 and 22
 * respectively. When the arguments' KEY_FROM is one of those codes or 43, initView refills the
 * field from the saved account.
 */
package app.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;

import account.agreement.AgreementViewModel;
import account.databinding.AccountLoginBinding;
import account.dialog.AccountDialogs;
import account.dialog.BackgroundUtil;

import app.callback2.LifecycleListener;
import app.callback2.RequestParams;

import login.input.AccountLoginPresenter;

import callback.LoginResultHolder;
import login.LoginResultListener;

import ui.base.BaseLoginFragment;
import ui.base.BasePresenter;

public class AccountInputFragment extends BaseLoginFragment<BasePresenter> implements LifecycleListener {

    /**
     * These static accessors let the anonymous Runnable and AccountEventHandler reach this
     * fragment's members.
     */
    public static ActivityLogin loginActivityOf(AccountInputFragment fragment) {
        return fragment.getLoginActivity();
    }

    public static Context getContextOf(AccountInputFragment fragment) {
        return fragment.context;
    }

    public static void attemptLogin(AccountInputFragment fragment, String account) {
        fragment.submitAccount(account);
    }

    public static Bundle getBundleOf(AccountInputFragment fragment) {
        return fragment.createBundle();
    }

    public static ActivityLogin loginActivityForRegister(AccountInputFragment fragment) {
        return fragment.getLoginActivity();
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_fragment_input_account;
    }

    @Override
    public void initView() {
        // An empty BindingAccount is installed first, because the lines below read it back through
        // getAccountData.
        getViewBinding().setAccount(new BindingAccount(""));
        getViewBinding().setListener(new AccountEventHandler());
        getViewBinding().setAgreement(new ViewModelProvider(this).get(AgreementViewModel.class));
        // Re-runs notifyEmpty whenever the agreement flag changes, the same call that
        // onTextChanged makes on every edit.
        getViewBinding().getAccountData().getHasAgress().observe(this, new Observer<Boolean>() {
            @Override public void onChanged(Boolean aBoolean) {
                getViewBinding().getAccountData().notifyEmpty();
            }
        });
        getViewBinding().etAccount.requestFocus();
        if (getArguments() != null) {
            int from = getArguments().getInt("KEY_FROM");
            // These codes are the ones this fragment passes to switchFragment: 10, 20, 21 and 22
            // in the callbacks and 43 in onBackClick. The account stored on the login activity
            // before switching is read back into the field.
            if (from == 21
                    || from == 10
                    || from == 20
                    || from == 22
                    || from == 43) {
                getViewBinding().getAccountData().setAccount(getLoginActivity().getAccount());
            }
        }

        BackgroundUtil.setViewBackground(getViewBinding().nextButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));

        // The free-password entry in the layout is hidden on this screen.
        rootView.findViewById(R.id.free_password_layout).setVisibility(View.GONE);
    }

    @Override
    public BasePresenter createPresenter() {
        return new AccountLoginPresenter(context, this);
    }

    @Override
    public boolean onBackPressed() {
        // This is the action given to the quit prompt. It finishes the login activity and, when a
        // result listener is registered, reports a cancel with code 1.
        Runnable quitRunnable = new Runnable() {
            @Override
            public void run() {
                loginActivityOf(AccountInputFragment.this).finish();
                LoginResultListener loginResultListener = LoginResultHolder.getListener();
                if (loginResultListener != null) {
                    loginResultListener.onLoginCanceled(1);
                }
            }
        };
        String title = context.getString(R.string.account_prompt_quit_login_register);
        String content = context.getString(R.string.account_content_quit_current_page);
        AccountDialogs.showPromptWithContent(context, title, content, quitRunnable);
        // Returns true as soon as the prompt is shown, before the user answers it.
        return true;
    }

    public AccountLoginBinding getViewBinding() {
        return (AccountLoginBinding) binding;
    }

    public final void submitAccount(String account) {
        // Each failed check returns silently here; checkNetwork and isPhoneValid come from the
        // base class.
        if (!checkNetwork()) {
            return;
        }
        if (!isPhoneValid(account)) {
            return;
        }
        // A fixed masked string is sent as the password, since this screen only collects the
        // account.
        String passWord = "******";
        performLogin(account, passWord);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume2() {
        // Each of these four callbacks ends the login flow, stores the current field text on the
        // login activity so initView can restore it later, and switches to its own code: 10 here,
        // then 20, 21 and 22 below.
        finishLoginFlow();
        getLoginActivity().setAccount(getViewBinding().getAccountData().getAccount());
        getLoginActivity().switchFragment(10, createBundle(), false);
    }

    @Override
    public void onPause2() {
        finishLoginFlow();
        getLoginActivity().setAccount(getViewBinding().getAccountData().getAccount());
        getLoginActivity().switchFragment(20, createBundle(), false);
    }

    @Override
    public void onStop2() {
        finishLoginFlow();
        getLoginActivity().setAccount(getViewBinding().getAccountData().getAccount());
        getLoginActivity().switchFragment(21, createBundle(), false);
    }

    @Override
    public void onCreate() {
        finishLoginFlow();
        getLoginActivity().setAccount(getViewBinding().getAccountData().getAccount());
        getLoginActivity().switchFragment(22, createBundle(), false);
    }

    public final void performLogin(String account, String password) {
        // refreshLoginState runs first. The account is then written back into the bound data, so
        // the field shows exactly what is submitted.
        refreshLoginState();
        getViewBinding().getAccountData().setAccount(account);
        String json = new RequestParams(context)
                .putUserName(account)
                .putPassword(password)
                .putSharedInfo(context)
                .toJsonString();
        ((AccountLoginPresenter) presenter).handleResponse(json);
    }

    @Override
    public void onError() {
        // Makes the same finishLoginFlow call as the lifecycle callbacks, then shows the base
        // class's server error.
        finishLoginFlow();
        showServerError();
    }

    @Override
    public int getType() {
        // Type 1 marks this screen; ResetPasswordFragment returns 2.
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * These click and text handlers are bound into the layout through setListener in initView.
     */
    public class AccountEventHandler {

        public void onTextChanged(BindingAccount account) {
            account.notifyEmpty();
        }

        public void onSecondaryClick(BindingAccount account) {
            account.setAccount("");
        }

        public void onPrimaryClick(BindingAccount account) {
            // Login only goes ahead once the agreement flag is true. Otherwise a toast asks the
            // user to agree first.
            if (!account.getHasAgress().getValue()) {
                Toast.makeText(getContextOf(AccountInputFragment.this), R.string.account_please_agree_privacy_and_user_service_protocol_first, Toast.LENGTH_SHORT).show();
                return;
            }
            attemptLogin(AccountInputFragment.this, account.getAccount());
        }

        public void onBackClick() {
            // Switches with code 43, one of the KEY_FROM values that initView uses to refill the
            // account.
            loginActivityForRegister(AccountInputFragment.this).switchFragment(43, getBundleOf(AccountInputFragment.this), false);
        }
    }
}
