package com.galtenor.kxqp.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.avds.banner.BannerAdManager;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.ui.activity.GameLaunchActivity;
import com.galtenor.kxqp.ui.widget.GameInfoProgressView;
import com.mibelor.na.R;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import account.dialog.ApiConfig;
import app.dialog.CommonDialogFragment;
import app.dialog.SelectGameLineDialog;
import com.google.gson.JsonObject;
import standin.AccelerateEndpoints;
import standin.StartEndpoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.galtenor.kxqp.support.AccelerateTestSupport.showAccelerateTab;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static com.galtenor.kxqp.support.AccelerateTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccelerateFragmentTest {

    /**
     * The tab lists the installed games the server supports (an installed app it doesn't
     * support stays out) with an accelerate button, then the recommended games not installed with
     * a download button, under the server's banners.
     */
    @Test
    public void listsMyGamesAndRecommendedGamesWithBanners() throws Exception {
        AccelerateFragment tab = showAccelerateTab(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "com.example.racer", "com.example.notes");
        assertTrue(waitUntil(() -> tab.banners.size() >= 2));
        List<String> pkgs = new ArrayList<>();
        for (GameInfo g : tab.adapter.getData()) {
            pkgs.add(g.packageName + (g.isInstalled() ? " installed" : ""));
        }
        assertEquals("[com.example.starline, com.example.racer installed, com.example.tinygame]", pkgs.toString());
        assertEquals(1, withText(tab.getView(), "加速").size());
        assertFalse(withText(tab.getView(), "下载").isEmpty());
    }

    /**
     * The line button of an installed game opens the line dialog with the server's regions
     * for it; choosing a common region runs the accelerate chain, which opens the launch screen
     * for that game.
     */
    @Test
    public void choosingALineOpensTheLaunchScreenForTheGame() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccelerateFragment tab = showAccelerateTab(activity, "com.example.racer", "com.example.notes");
        chooseJapan(tab, activity);

        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("com.example.racer", launch.getStringExtra("PROXY_APPS"));
        assertEquals(1, launch.getIntExtra("CAN_SPEED", 0));
        assertEquals("jp", SelectGameLineDialog.Companion.getSelectedArea().getRegion());
    }

    /**
     * With the main screen's anti-addiction switch on, the line choice of a user the server
     * hasn't verified opens the real-name dialog; offline, its check ends in the server-error
     * message; a minor's valid ID number passes the check, and that and the next line choice are
     * blocked: no launch screen, the error toast.
     */
    @Test
    public void aVerifiedMinorIsKeptOutOfTheGame() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccelerateFragment tab = showAccelerateTab(activity, "com.example.racer", "com.example.notes");
        SpUtils.getInstance(activity, "sp_config").putBoolean("sp_key_anti_addiction_system_switch", true);
        chooseJapan(tab, activity);
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog realName = ShadowDialog.getLatestDialog();
        ((CheckBox) realName.findViewById(R.id.check_box)).setChecked(true);
        realName.findViewById(R.id.commit_tv).performClick();
        assertEquals(1, withText(realName.findViewById(R.id.error_msg_tv), "请填写真实姓名和身份证号").size());
        ((EditText) realName.findViewById(R.id.real_name_et)).setText("张小明");
        ((EditText) realName.findViewById(R.id.id_number_et)).setText("110101201501010011");
        // offline: the dialog stays for a retry
        ApiConfig.baseUrl = "https://127.0.0.1:1/";
        realName.findViewById(R.id.commit_tv).performClick();
        assertTrue(waitUntil(() -> activity.getString(R.string.account_server_exception).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(realName.isShowing());
        ApiConfig.initUrls();
        realName.findViewById(R.id.commit_tv).performClick();
        // the verified minor is kept out at once: its error toast follows this one
        assertTrue(waitUntil(() -> ShadowToast.showedToast("实名认证成功")));
        assertFalse(realName.isShowing());

        Thread.sleep(600); // the chain drops a tap within half a second of the last
        chooseJapan(tab, activity);
        assertTrue(waitUntil(() -> activity.getString(R.string.acc_error).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * With the anti-addiction switch on, an adult's real name, once the server has verified it,
     * goes on to the launch screen for the game without another tap.
     */
    @Test
    public void anAdultsVerifiedRealNameGoesOnToTheLaunchScreen() throws Exception {
        // the server starts with no real name on record, and keeps those of the other tests
        Map<String, Integer> verified = new HashMap<>(AccelerateEndpoints.verifiedAges);
        AccelerateEndpoints.verifiedAges.clear();
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            AccelerateFragment tab = showAccelerateTab(activity, "com.example.racer");
            SpUtils.getInstance(activity, "sp_config").putBoolean("sp_key_anti_addiction_system_switch", true);
            Thread.sleep(600); // the process keeps one chain, which drops a tap within half a second of the last case's
            chooseJapan(tab, activity);
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            Dialog realName = ShadowDialog.getLatestDialog();
            ((EditText) realName.findViewById(R.id.real_name_et)).setText("张三");
            ((EditText) realName.findViewById(R.id.id_number_et)).setText("110101199001010015");
            ((CheckBox) realName.findViewById(R.id.check_box)).setChecked(true);
            realName.findViewById(R.id.commit_tv).performClick();

            assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
            assertEquals("com.example.racer", shadowOf(activity).getNextStartedActivity().getStringExtra("PROXY_APPS"));
        } finally {
            AccelerateEndpoints.verifiedAges.clear();
            AccelerateEndpoints.verifiedAges.putAll(verified);
        }
    }

    /**
     * With a banned device: the tab's 加速 asks the server for the device's account status first;
     * its ban shows the server's message in a dialog, and the launch screen stays closed.
     */
    @Test
    public void aBannedDeviceIsToldAndNotLaunched() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccelerateFragment tab = showAccelerateTab(activity, "com.example.racer");
        JsonObject ban = new JsonObject();
        ban.addProperty("deviceId", "");
        ban.addProperty("ttl", 600);
        ban.addProperty("tips", "违规设备");
        StartEndpoints.ban(ban);
        try {
            View button = withText(tab.getView(), "加速").get(0);
            while (!(button instanceof GameInfoProgressView)) {
                button = (View) button.getParent();
            }
            button.performClick();
            FragmentManager fm = activity.getSupportFragmentManager();
            assertTrue(waitUntil(() -> fm.findFragmentByTag("checkBan") != null && fm.findFragmentByTag("checkBan").getView() != null));
            CommonDialogFragment dialog = (CommonDialogFragment) fm.findFragmentByTag("checkBan");
            assertTrue(dialog.messageView.getText().toString().startsWith("违规设备，剩余"));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // its 退出 ends the process
            withText(dialog.getView(), "退出").get(0).performClick();
            assertTrue(waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid())));
        } finally {
            StartEndpoints.bans.remove("");
        }
    }

    /**
     * Past a user's first days the tab shows an info ad among its games: each new one destroys the
     * manager of the last, and closing the tab destroys the one it shows.
     */
    @Test
    public void infoAdManagersAreDestroyedWhenReplacedAndWithTheTab() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // a new process of a user who first started the app a month ago: the ad slots are open
        activity.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putBoolean("set_new_user_time", true)
                .putLong("new_user_first_time", System.currentTimeMillis() - 30 * 24 * 3600 * 1000L).apply();
        String[] caches = {"sNewUserFirstTime", "adShowDayBeanList", "releasedAdSet"};
        Object[] kept = {ReflectionHelpers.getStaticField(IAdModuleImpl.class, caches[0]),
                ReflectionHelpers.getStaticField(AdConfig.class, caches[1]), ReflectionHelpers.getStaticField(AdConfig.class, caches[2])};
        ReflectionHelpers.setStaticField(IAdModuleImpl.class, caches[0], 0L);
        ReflectionHelpers.setStaticField(AdConfig.class, caches[1], null);
        ReflectionHelpers.setStaticField(AdConfig.class, caches[2], null);
        try {
            AccelerateFragment tab = showAccelerateTab(activity, "com.example.racer");
            assertTrue(waitUntil(() -> tab.infoAdManager != null));
            BannerAdManager first = tab.infoAdManager;
            tab.loadInfoAd();
            assertTrue(ReflectionHelpers.<Boolean>getField(first, "hasDestroy"));
            BannerAdManager shown = tab.infoAdManager;
            activity.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            assertTrue(ReflectionHelpers.<Boolean>getField(shown, "hasDestroy"));
        } finally {
            ReflectionHelpers.setStaticField(IAdModuleImpl.class, caches[0], kept[0]);
            ReflectionHelpers.setStaticField(AdConfig.class, caches[1], kept[1]);
            ReflectionHelpers.setStaticField(AdConfig.class, caches[2], kept[2]);
        }
    }

    /** Taps the line button of the installed game and chooses Japan among the common lines. */
    private static void chooseJapan(AccelerateFragment tab, FragmentActivity activity) throws Exception {
        View row = withText(tab.getView(), "加速").get(0);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        withText(row, "线路").get(0).performClick();
        List<View> dialog = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SelectGameLineDialog && f.getView() != null && !withText(f.getView(), "日本").isEmpty()) {
                    dialog.add(f.getView());
                    return true;
                }
            }
            return false;
        }));
        assertEquals(1, withText(dialog.get(0), "日本").size());
        assertEquals(1, withText(dialog.get(0), "为极速狂飙选择高速线路").size());
        GridView common = dialog.get(0).findViewById(R.id.gv_normal_speed);
        common.performItemClick(withText(dialog.get(0), "日本").get(0), 1, 1);
    }
}
