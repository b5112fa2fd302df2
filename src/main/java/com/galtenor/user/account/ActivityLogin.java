/*
 * Hosts the login, registration and password-reset screens as fragments swapped into one
 * container, with a title bar and a back icon above them. onPresenterReady picks the first screen
 * from intent extras. switchFragment then maps a screen code to a cached fragment and a title, and
 * plays a forward or backward animation. Both the back key and the back icon go first to
 * currentFragment.handleBack. On success, onLoginSuccess saves the user JSON, tells the listener
 * held in LoginResultHolder, sets a result if one was requested, and finishes. onDestroy clears
 * that listener.
 */
package com.galtenor.user.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import account.dialog.UserManager;

import app.callback.QuickLoginHelper;

import ui.base.BaseActivity;
import ui.base.BaseLoginFragment;
import ui.loading.LoadingDialog;

import callback.LoginResultHolder;
import login.LoginResultListener;

import app.login.AccountInputFragment;
import app.login.ResetPasswordFragment;
import account.login.LoginWithCodeFragment;
import account.login.LoginWithPasswordFragment;
import account.login.VipLoginFragment;
import account.password.SetPasswordFragment;
import account.password.VerifyCodeFragment;
import verify.SmsVerifyFragment;

import com.galtenor.user.account.presenters.entrance.PresenterActivityLogin;

public class ActivityLogin extends BaseActivity<PresenterActivityLogin> {

    /**
     * The listener is stored statically before QuickLoginHelper starts its one-button flow, which
     * does not go through launch. This activity's onDestroy resets the holder to null.
     */
    public static void launchWithListener(Context context, LoginResultListener listener) {
        LoginResultHolder.setListener(listener);
        QuickLoginHelper.getInstance().oneButtonLogin(context);
    }

    /**
     * Opens the default entrance, which shows the account input screen, and requests no result.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra(KEY_ENTRANCE, ENTRANCE_DEFAULT);
        intent.putExtra(KEY_FOR_RESULT, false);
        context.startActivity(intent);
    }

    /**
     * Values of the KEY_ENTRANCE extra. onPresenterReady treats any value other than
     * ENTRANCE_RESET_PASSWORD as the default.
     */
    private static final int ENTRANCE_DEFAULT = 1;
    private static final int ENTRANCE_RESET_PASSWORD = 2;

    /**
     * Codes for switchFragment. FRAGMENT_USER_LOGIN_REGISTER has a title but no fragment, so showing
     * it only changes the title.
     */
    private static final int FRAGMENT_INPUT_ACCOUNT = 1;
    private static final int FRAGMENT_RESET_PASSWORD = 2;
    private static final int FRAGMENT_REGISTER_ACCOUNT = 10;
    private static final int FRAGMENT_SET_PASSWORD = 11;
    private static final int FRAGMENT_LOGIN_WITH_PASSWORD = 20;
    private static final int FRAGMENT_LOGIN_WITH_VERIFY_CODE = 21;
    private static final int FRAGMENT_VIP = 22;
    private static final int FRAGMENT_VERIFY_CODE = 30;
    private static final int FRAGMENT_RESET_PASSWORD_NEW = 31;
    private static final int FRAGMENT_USER_LOGIN_REGISTER = 43;

    /**
     * KEY_ACCOUNT is read only for the reset-password entrance, and KEY_FOR_RESULT only for the
     * default entrance.
     */
    private static final String KEY_ENTRANCE = "KEY_ENTRANCE";
    private static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private static final String KEY_FOR_RESULT = "KEY_FOR_RESULT";

    public TextView tvTitle;
    public ImageView ivBack;
    public FrameLayout layoutContent;

    /**
     * Animation resource ids assigned in onPreInit and used by switchFragment.
     */
    public int animLeftIn, animRightIn, animLeftOut, animRightOut;

    public String account;
    public BaseLoginFragment currentFragment;
    /**
     * When forResult is true, resultExtras holds every incoming extra, and onLoginSuccess copies
     * them all into the result intent.
     */
    public boolean forResult = false;
    public Bundle resultExtras;

    /**
     * Each screen's fragment is created on first request and then reused for the life of the
     * activity. Returning to a screen shows the same instance with new arguments.
     */
    public BaseLoginFragment inputAccountFragment;
    public BaseLoginFragment registerFragment;
    public BaseLoginFragment loginWithPasswordFragment;
    public BaseLoginFragment loginWithCodeFragment;
    public BaseLoginFragment vipLoginFragment;
    public BaseLoginFragment resetPasswordFragment;
    public BaseLoginFragment resetPasswordStepFragment;
    public BaseLoginFragment verifyCodeFragment;
    public BaseLoginFragment setPasswordFragment;

    /**
     * Created on the first refreshLoginState call and reused after that.
     */
    public LoadingDialog loadingDialog;

    @Override
    public boolean shouldAnimateExit() {
        return false;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_register_login;
    }

    @Override
    public void onPresenterReady() {
        super.onPresenterReady();
        Intent intent = getIntent();
        if (getIntent() == null) {
            finish();
        }

        // Only the reset entrance reads KEY_ACCOUNT. Only the default entrance reads
        // KEY_FOR_RESULT, so a reset entrance never sets a result.
        int entrance = intent.getIntExtra(KEY_ENTRANCE, ENTRANCE_DEFAULT);
        if (entrance == ENTRANCE_RESET_PASSWORD) {
            setAccount(getIntent().getStringExtra(KEY_ACCOUNT));
            switchFragment(FRAGMENT_RESET_PASSWORD, null, false);
        } else {
            forResult = intent.getBooleanExtra(KEY_FOR_RESULT, false);
            if (forResult) {
                resultExtras = intent.getExtras();
            }
            switchFragment(FRAGMENT_INPUT_ACCOUNT, null, false);
        }
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        layoutContent = findViewById(R.id.layout_content);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onPreInit() {
        // The forward pair is right-in with left-out, and the backward pair is left-in with
        // right-out.
        animRightIn = R.anim.account_flip_right_in;
        animLeftOut = R.anim.account_flip_left_out;
        animLeftIn = R.anim.account_flip_left_in;
        animRightOut = R.anim.account_flip_right_out;
    }

    /**
     * Maps a code to its cached fragment. Unknown codes give null, in which case switchFragment only
     * updates the title.
     */
    public final BaseLoginFragment fragmentFor(int entrance) {
        BaseLoginFragment baseLoginFragment = null;
        switch (entrance) {
            case FRAGMENT_INPUT_ACCOUNT:
                // The fragment getters create their instance lazily, so only screens actually
                // shown are ever built.
                baseLoginFragment = inputAccountFragment();
                break;
            case FRAGMENT_LOGIN_WITH_PASSWORD:
                baseLoginFragment = loginWithPasswordFragment();
                break;
            case FRAGMENT_LOGIN_WITH_VERIFY_CODE:
                baseLoginFragment = loginWithCodeFragment();
                break;
            case FRAGMENT_VIP:
                baseLoginFragment = vipLoginFragment();
                break;
            case FRAGMENT_RESET_PASSWORD:
                baseLoginFragment = resetPasswordFragment();
                break;
            case FRAGMENT_REGISTER_ACCOUNT:
                baseLoginFragment = registerFragment();
                break;
            case FRAGMENT_RESET_PASSWORD_NEW:
                baseLoginFragment = resetPasswordStepFragment();
                break;
            case FRAGMENT_VERIFY_CODE:
                baseLoginFragment = verifyCodeFragment();
                break;
            case FRAGMENT_SET_PASSWORD:
                baseLoginFragment = setPasswordFragment();
                break;
        }
        return baseLoginFragment;
    }

    public final BaseLoginFragment inputAccountFragment() {
        if (inputAccountFragment == null) {
            inputAccountFragment = new AccountInputFragment();
        }
        return inputAccountFragment;
    }

    public final BaseLoginFragment loginWithCodeFragment() {
        if (loginWithCodeFragment == null) {
            loginWithCodeFragment = new LoginWithCodeFragment();
        }
        return loginWithCodeFragment;
    }

    public final BaseLoginFragment loginWithPasswordFragment() {
        if (loginWithPasswordFragment == null) {
            loginWithPasswordFragment = new LoginWithPasswordFragment();
        }
        return loginWithPasswordFragment;
    }

    public String getAccount() {
        return account;
    }

    public final BaseLoginFragment registerFragment() {
        if (registerFragment == null) {
            registerFragment = new SmsVerifyFragment();
        }
        return registerFragment;
    }

    public final BaseLoginFragment resetPasswordFragment() {
        if (resetPasswordFragment == null) {
            resetPasswordFragment = new ResetPasswordFragment();
        }
        return resetPasswordFragment;
    }

    public final BaseLoginFragment resetPasswordStepFragment() {
        if (resetPasswordStepFragment == null) {
            // This is a different class from the ResetPasswordFragment imported above, hence the
            // fully qualified name. Code FRAGMENT_RESET_PASSWORD_NEW maps here, while
            // FRAGMENT_RESET_PASSWORD maps to the imported one.
            resetPasswordStepFragment = new account.password.ResetPasswordFragment();
        }
        return resetPasswordStepFragment;
    }

    public final BaseLoginFragment verifyCodeFragment() {
        if (verifyCodeFragment == null) {
            verifyCodeFragment = new VerifyCodeFragment();
        }
        return verifyCodeFragment;
    }

    public final BaseLoginFragment setPasswordFragment() {
        if (setPasswordFragment == null) {
            setPasswordFragment = new SetPasswordFragment();
        }
        return setPasswordFragment;
    }

    /**
     * Returns null for unknown codes, and switchFragment then keeps the current title. Codes 20,
     * 21 and 22 share the login title. Codes 30 and 31 share the reset title. Code 43 shows the
     * same title as code 1.
     */
    public final String titleFor(int entrance) {
        String title = null;
        switch (entrance) {
            case FRAGMENT_INPUT_ACCOUNT:
                title = getString(R.string.account_user_login_register);
                break;
            case FRAGMENT_RESET_PASSWORD:
                title = getString(R.string.account_reset_pwd);
                break;
            case FRAGMENT_REGISTER_ACCOUNT:
                title = getString(R.string.account_user_register);
                break;
            case FRAGMENT_LOGIN_WITH_VERIFY_CODE:
            case FRAGMENT_LOGIN_WITH_PASSWORD:
            case FRAGMENT_VIP:
                title = getString(R.string.account_user_login);
                break;
            case FRAGMENT_VERIFY_CODE:
            case FRAGMENT_RESET_PASSWORD_NEW:
                title = getString(R.string.account_reset_pwd_title);
                break;
            case FRAGMENT_SET_PASSWORD:
                title = getString(R.string.account_login_set_password);
                break;
            case FRAGMENT_USER_LOGIN_REGISTER:
                title = getString(R.string.account_user_login_register);
                break;
        }
        return title;
    }

    public final BaseLoginFragment vipLoginFragment() {
        if (vipLoginFragment == null) {
            vipLoginFragment = new VipLoginFragment();
        }
        return vipLoginFragment;
    }

    /**
     * Dismisses the dialog only if it exists and is attached, so calling this before
     * refreshLoginState, or twice, does nothing.
     */
    public void finishLoginFlow() {
        if (loadingDialog != null && loadingDialog.isAttached()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public PresenterActivityLogin createPresenter() {
        return new PresenterActivityLogin();
    }

    /**
     * The user JSON is saved before the listener is called. The listener gets 1 when accountType
     * is null or empty, and 2 otherwise. With forResult, the result is RESULT_OK carrying the
     * original extras. The activity finishes in every case.
     */
    public void onLoginSuccess(String emailOrPhone, String accountType, String userJson) {
        UserManager.getInstance().saveUserInfoJson(context, userJson);
        LoginResultListener listener = LoginResultHolder.getListener();
        if (listener != null) {
            listener.onLoginSuccess(TextUtils.isEmpty(accountType) ? 1 : 2);
        }
        if (forResult) {
            Intent intent = new Intent();
            Bundle bundle = resultExtras;
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * reverse selects the backward animation pair, left in and right out. currentFragment is set
     * before commit so back handling targets the new screen. The commit allows state loss, so a
     * switch after the state was saved still shows the new screen along with its title.
     */
    public void switchFragment(int entrance, Bundle args, boolean reverse) {
        // An unknown code gives a null fragment. The container is then left as it is, and only the
        // title can change.
        BaseLoginFragment baseLoginFragment = fragmentFor(entrance);
        if (baseLoginFragment != null) {
            try {
                // args may be null, which replaces any arguments from a previous visit to this
                // screen.
                baseLoginFragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                currentFragment = baseLoginFragment;
                if (reverse) {
                    transaction.setCustomAnimations(animLeftIn, animRightOut);
                } else {
                    transaction.setCustomAnimations(animRightIn, animLeftOut);
                }

                // replace removes whatever fragment currently occupies the container before adding
                // this one.
                transaction.replace(layoutContent.getId(), baseLoginFragment).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        String title = titleFor(entrance);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * Shows a waiting dialog, reusing a single LoadingDialog instance. finishLoginFlow is the
     * counterpart that dismisses it.
     */
    public void refreshLoginState() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showWithTitle(getString(R.string.account_please_wait_a_moment));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter.onDestroy is called after the base class teardown. Clearing the static
        // listener then stops the holder from keeping it once this activity is gone.
        presenter.onDestroy();
        LoginResultHolder.setListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the current fragment is not attached, the back key is consumed and nothing happens.
        // If it is attached, handleBack returning true consumes the key, and false passes it to
        // default handling. When no fragment has been shown yet, default handling applies as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null) {
            if (!currentFragment.isAttached()) {
                return true;
            }
            boolean handleBack = currentFragment.handleBack();
            if (!handleBack) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void singleClick(View view) {
        // Unlike the back key, the back icon ignores handleBack's result. If the fragment
        // declines, nothing else happens.
        if (view.getId() == ivBack.getId()) {
            if (currentFragment != null) {
                if (currentFragment.isAttached()) {
                    currentFragment.handleBack();
                }
            }
        }
    }
}
