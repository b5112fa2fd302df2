/*
 * Keeps the app's login state in step with the server and with local account data. checkLoginState
 * queries the server on the IO pool and stores the reply's VIP fields in VipManager. When the
 * reply's flag is not 1, it calls logoutAccount and then shows the force-offline dialog held in
 * the static loginDialog on the main thread. initLoginCallbacks installs the quick-login readiness
 * check and a login-result listener; the listener reports each outcome to BiReporter and, on
 * success, updates coupons and VIP state and sends a broadcast. logoutAccount clears stored user
 * data and broadcasts the logout, and onDestroyAccount removes per-user keys first and then logs
 * out.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.mibelor.na.R;
import com.galtenor.kxqp.GankerManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.fragment.AccelerateFragment;
import com.galtenor.kxqp.ui.repository.Response;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.ActivityLogin;

import abtest.AbTestRegistry;
import abtest.AbUtil;
import account.dialog.UserManager;
import app.dialog.ConfirmDialog;
import app.util.CouponManager;
import app.util.DeviceUtils;
import log.Logger;
import login.LoginResultListener;
import app.callback.ActionCallback;
import app.callback.QuickLoginHelper;
import app.repository.UserRepository;
import app.stats3.BiLoader;
import app.stats3.BiReporter;
import vip.VipUtilsKt;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关的帮助类
 */
public class AccountUtil {


    /**
     * Shared by every call of checkLoginState, which reuses it while it is non-null instead of
     * building another; the dialog's dismiss listener sets it back to null.
     */
    public static ConfirmDialog loginDialog;

    public static ConfirmDialog getLoginDialog() {
        return loginDialog;
    }

    /**
     * Passing null clears the shared dialog, as the dismiss listener does.
     */
    public static ConfirmDialog setLoginDialog(ConfirmDialog loginDialog) {
        AccountUtil.loginDialog = loginDialog;
        return AccountUtil.loginDialog;
    }

    /**
     * 校验登录状态，是否在其它设备登录
     * @param manager  FragmentManager。弹窗显示使用
     */
    public static void checkLoginState(final Context context, final FragmentManager manager, final String source) {
        final UserRepository repository = UserRepository.getInstance();

        // The server request runs on the IO pool, and everything up to posting the dialog,
        // including logoutAccount, happens on that worker thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<String> response = repository.checkLoginState(context);
                // A failed request changes nothing: there is no VIP update and no logout.
                if (!response.isSuccessful()) {
                    return;
                }
                // Stays 1, the value treated here as still logged in, if the reply cannot be
                // parsed as JSON, because the constructor throws before flag is read.
                int tmpFlag = 1;
                JSONObject data;
                try {
                    data = new JSONObject(response.data());
                    // optInt yields 0 when the key is missing, so a reply that parses but has no
                    // flag goes down the logout path.
                    tmpFlag = data.optInt("flag");
                    long current = data.optLong("current");

                    int isVip = data.optInt("is_vip");
                    int isExclusiveProxy = data.optInt("exclusiveProxy");
                    long vEndTime = data.optLong("VEndTime");
                    long exclusiveProxyEndTime = data.optLong("exEndtime");
                    int hasGiveVip = data.optInt("hasGiveVip");
                    VipUtilsKt.reportFreeVip(hasGiveVip);
                    // is_vip and exclusiveProxy count as true when non-zero; the end times and the
                    // server's current time are passed on as read.
                    VipManager.Companion.getInstance(context).setVipState(current, isVip != 0, vEndTime, isExclusiveProxy != 0, exclusiveProxyEndTime);
                    VipUtilsKt.reportVipInfo(context);
                    BiLoader.setUserPresetParam("acc_user_is_bought_vip", vEndTime <= 0 && exclusiveProxyEndTime <= 0 ? "" : "");
                    int preVipDays = VipUtilsKt.getPreVipDaysOnNewDevice(context);
                    // The toast is shown when pre-VIP days were recorded for this new device but
                    // the account is not VIP; the count is then saved as 0 whether or not the
                    // toast was shown.
                    if (isVip == 0 && preVipDays > 0) {
                        ToastUtil.showToast(context, R.string.old_account_not_receive_vip);
                    }
                    VipUtilsKt.savePreVipDays(context, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final int flag = tmpFlag;

                if (flag == 1) {  //没有在别的手机登录
                    return;
                }

                // The source chain records the path in the BI uuid: source "home" with flag 0
                // becomes "home-checkLoginState/flag=0", and logoutAccount then appends
                // "-logoutAccount".
                logoutAccount(context, source + "-checkLoginState/flag=" + flag);

                // Dialog work is posted to the main thread because it touches the FragmentManager
                // and UI.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built only when none is held, so the manager and context used are those
                        // of the call that built it.
                        if (loginDialog == null) {
                                setLoginDialog(new ConfirmDialog(manager));
                                getLoginDialog().setOnConfirmListener(new kotlin.jvm.functions.Function1<ConfirmDialog, kotlin.Unit>() {
                                        @Override
                                        public kotlin.Unit invoke(ConfirmDialog iDialog) {
                                            iDialog.dismiss();
                                            // Confirm dismisses the dialog and opens ActivityLogin
                                            // with the context captured by checkLoginState.
                                            Intent intent = new Intent(context, ActivityLogin.class);
                                            context.startActivity(intent);
                                            return kotlin.Unit.INSTANCE;
                                        }
                                    })
                                    .setOnCancelListener(new kotlin.jvm.functions.Function1<ConfirmDialog, kotlin.Unit>() {
                                        @Override
                                        public kotlin.Unit invoke(ConfirmDialog iDialog) {
                                            iDialog.dismiss();
                                            return kotlin.Unit.INSTANCE;
                                        }
                                    })
                                    .setMessage(context.getResources().getString(R.string.force_off_line))
                                    .setOnDismissListener(new kotlin.jvm.functions.Function1<ConfirmDialog, kotlin.Unit>() {
                                        @Override
                                        public kotlin.Unit invoke(ConfirmDialog dialog) {
                                            // Clearing the field on dismiss lets the next forced
                                            // logout build a fresh dialog with that call's context
                                            // and manager.
                                            AccountUtil.setLoginDialog(null);
                                            return kotlin.Unit.INSTANCE;
                                        }
                                    });
                        }

                        // Skips showing when the held dialog is already visible, so repeated
                        // checks do not stack it.
                        if (getLoginDialog().getDialog() != null && getLoginDialog().getDialog().isShowing()) {
                            return;
                        }

                        getLoginDialog().showDialog();
                    }
                });
            }
        });
    }

    /**
     * Maps a login way code to the label reported as login_way. Only 3 gets the one-tap label that
     * the quick-login callback also uses; 1 and any unknown code take the default branch.
     */
    public static String getLoginWayName(int loginWay) {
        switch (loginWay) {
            case 2:
                return "";
            case 3:
                return "新一键登录秒验";
            case 1:
            default:
                return "";
        }
    }

    /**
     * Sends an initial login report, saves A/B info through UserManager, then registers the
     * quick-login callback and the login-result listener, both of which report through BiReporter
     * with the same keys.
     */
    public static void initLoginCallbacks(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("current_situation", "");
        BiReporter.reportLogin(params);

        AbUtil.isAmEnabled();

        UserManager.saveAbInfo(context, AbTestRegistry.reportList);

        //初始化新秒验SDK
        QuickLoginHelper.getInstance().setCallback(new ActionCallback() {

            @Override
            public boolean isReady() {
                // Quick login counts as ready only when the device has a SIM card and mobile data
                // is on.
                return DeviceUtils.INSTANCE.hasSimCard(context) && DeviceUtils.INSTANCE.isMobileDataEnabled(context);
            }

            @Override
            public void onResult(String situation, String result, Boolean isSuccess) {
                HashMap<String, String> params = new HashMap<>();
                params.put("login_situation", situation);
                params.put("login_way", "新一键登录秒验");
                if (!TextUtils.isEmpty(result)) {
                    params.put("failure_reason", result);
                }
                // is_succeed is left out when the SDK passes null for isSuccess, and
                // failure_reason is added only for a non-empty result.
                if (isSuccess != null) {
                    params.put("is_succeed", isSuccess ? "" : "");
                }
                BiReporter.reportLogin(params);
            }
        });

        ActivityLogin.launchWithListener(context, new LoginResultListener() {
            @Override
            public void onLoginState(int loginWay, String loginSituation, String tip) {
                Logger.d("AccountUtil", "onLoginState, type=" + loginWay+", state: "+loginSituation);

                HashMap<String, String> params = new HashMap<>();
                params.put("login_situation", loginSituation);
                params.put("login_way", getLoginWayName(loginWay));
                if (!TextUtils.isEmpty(tip)) {
                    params.put("failure_reason", tip);
                }
                if (TextUtils.isEmpty(tip)) {
                    params.put("is_succeed", "");
                } else {
                    params.put("is_succeed", "");
                }
                BiReporter.reportLogin(params);
            }

            @Override
            public void onLoginSuccess(int loginWay) {
                Logger.d("AccountUtil", "onLoginSuccess, type=" + loginWay);
                // On success the user id and device token from UserManager go to GankerManager
                // first. Then come coupons, the AccelerateFragment refresh flag, the login
                // broadcast, BI user params, the registered marker in sp_config and a VIP refresh.
                GankerManager.onLogin(UserManager.getUserId(context), UserManager.getDeviceToken(context));

                CouponManager.receiveCoupons(context);
                AccelerateFragment.needRefreshOnResume = true;
                Intent intent = new Intent("broadcast_action_login");
                context.sendBroadcast(intent);
                BiLoader.setUserParams(context, "onLoginSuccess");
                BiLoader.setPublicPresetParam("is_99_login", "");
                SpUtils.getInstance(context, "sp_config").putBoolean("SP_KEY_HAS_REGISTERED", true);
                VipManager.Companion.getInstance(context).refreshVipState();

                // The VIP-bound toast shows once per set flag, because the flag is cleared right
                // after.
                if (UserManager.isVipBound()) {
                    int activeVipTipsId = R.string.activate_vip_success;
                    ToastUtil.showToast(context, activeVipTipsId);
                    DialogUtilKt.reportToastShow("高速线路领取成功toast");
                    UserManager.setVipBound(false);
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("current_situation", "");
                params.put("login_way", getLoginWayName(loginWay));
                params.put("is_succeed", "");
                BiReporter.reportLogin(params);
            }

            @Override
            public void onLoginCanceled(int loginWay) {
                Logger.d("AccountUtil", "onLoginCanceled, type=" + loginWay);
                HashMap<String, String> params = new HashMap<>();
                params.put("current_situation", "");
                params.put("login_way", getLoginWayName(loginWay));
                params.put("failure_reason", "");
                params.put("is_succeed", "");
                // Only the one-tap way (3) adds login_situation to cancel and failure reports.
                if (loginWay == 3) {
                    params.put("login_situation", "新一键登录秒验");
                }
                BiReporter.reportLogin(params);
            }

            @Override
            public void onLoginFailed(int loginWay, String errorMsg) {
                Logger.d("AccountUtil", "onLoginFailed, type=" + loginWay+", errorMsg: " + errorMsg);
                HashMap<String, String> params = new HashMap<>();
                params.put("current_situation", "");
                params.put("login_way", getLoginWayName(loginWay));
                params.put("failure_reason", errorMsg);
                params.put("is_succeed", "");
                if (loginWay == 3) {
                    params.put("login_situation", "新一键登录秒验");
                }
                BiReporter.reportLogin(params);
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logoutAccount(Context context, String source) {
        // Runs on whatever thread calls it; checkLoginState calls it from the IO pool. The logout
        // broadcast goes out only after clearUserInfo and the real-name reset (false, age 0), so
        // receivers run after local data is cleared.
        Logger.d("AccountUtil", "logoutAccount");
        GankerManager.onLogout();

        CouponManager.receiveCoupons(context);
        AccelerateFragment.needRefreshOnResume = true;

        UserManager.getInstance().clearUserInfo(context);
        SpUtils.getInstance(context, "sp_total_info").putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", false);
        SpUtils.getInstance(context, "sp_total_info").putInt("SP_KEY_ACCOUNT_REAL_NAME_AGE", 0);

        Intent intent = new Intent("broadcast_action_logout");
        context.sendBroadcast(intent);
        BiLoader.setAccountUuid(context, source + "-logoutAccount");
        BiLoader.setPublicPresetParam("is_99_login", "");

        VipManager.Companion.getInstance(context).refreshVipState();
    }

    /**
     * 清除每个账号关联的数据
     *
     * @param source 埋点来源标识
     */
    public static void onDestroyAccount(Context context, String source) {
        Logger.d("AccountUtil", "onDestroyAccount");
        // userId must be read before logoutAccount runs clearUserInfo, because the removed keys
        // end with this id: id 123 gives "sp_key_last_time_modify_nickname_123".
        String userId = UserManager.getUserId(context);
        SpUtils spUtils = SpUtils.getInstance(context, "sp_user_related");
        //移除上次修改昵称的时间
        spUtils.remove("sp_key_last_time_modify_nickname_" + userId);
        //移除上次修改头像时间
        spUtils.remove("sp_key_last_time_modify_portrait_" + userId);
        logoutAccount(context, source + "-onDestroyAccount");
    }

}
