/*
 * Shows the me page as a vertical list of JSON rows that MeModel builds and MeAdapter holds, each
 * row found by its "id" string. After the view is created, the page data is built off the main
 * thread and comes back through onPageData. From then on, LiveData observers for VIP, pre-VIP,
 * entry switches, notification permission and coupon visibility insert, redraw or remove single
 * rows by id. refreshPage starts an update check whose result reaches onUpdateInfo and is shown on
 * the main thread. The flags notificationRequested, permissionRequestAllowed and hasApkUpdate are
 * shared by these callbacks so that banner tracking and dot redraws happen only once per change.
 */
package app.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.process.init.task.NotificationPermissionTask;
import com.galtenor.kxqp.ui.data.model.PreVipBean;
import com.galtenor.kxqp.ui.data.model.UpdateInfo;
import com.galtenor.kxqp.ui.vip.VipManager;

import account.dialog.UserManager;
import wx.assistant.SiYuEntryManager;
import app.dialog.LoadingDialog;
import app.util.CouponManager;
import vip.VipInfo;

import java.util.HashSet;
import java.util.List;

public class MeFragment extends Fragment implements MeModel.PageCallback {

    public RecyclerView recyclerView;
    /**
     * Rows are looked up by their "id" string. The adapter must exist before any observer or
     * onResume call uses it.
     */
    public MeAdapter adapter;
    /**
     * Set once the notification banner exposure has been tracked, and cleared only when permission
     * is reported granted. This keeps the exposure tracked at most once per denial.
     */
    public boolean notificationRequested = false;
    /**
     * Last dot state pushed to the adapter. syncCheckUpdateState compares the stored flag with it,
     * so the checkUpdate row is touched only when the value changes.
     */
    public boolean hasApkUpdate = false;
    /**
     * Written by setPageSelected. While false, neither checkNotificationPermission nor
     * onNotificationStateChanged tracks the banner exposure.
     */
    public boolean permissionRequestAllowed = false;
    /**
     * Created in onViewCreated before the observers that call it are registered.
     */
    public MeModel model;
    /**
     * Created on first use by showCheckUpdateDialog and reused afterwards. showUpdateResult
     * dismisses it when the check ends.
     */
    public LoadingDialog updateDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, and the fragment framework attaches the returned
        // view.
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_me2, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page. The row is redrawn once the page data has produced a
        // userInfo row.
        refreshUserInfo("onResume");
        // Rereads the stored update flag so the checkUpdate dot follows any value saved while this
        // page was away.
        syncCheckUpdateState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.fragment_me_recycler_view);
        adapter = new MeAdapter(new MeClickListener(this));
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);

        model = new MeModel();
        // Page data is requested 100 ms later on the main thread. loadPageData then builds the
        // rows on an IO thread and posts them back to onPageData.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // getContext() is read when the delayed task runs. If the fragment has been
                // detached by then, it is null and loadPageData returns without loading.
                model.loadPageData(getContext(), MeFragment.this);
            }
        }, 100L);
        observeLiveData();
    }

    @Override
    public void onPageData(List<JSONObject> pageItems) {
        // The list arrives through a posted main-thread task, so the activity may be finishing by
        // then. In that case the rows are dropped.
        if (!isActivityAlive()) {
            return;
        }
        adapter.setItems(pageItems);
    }

    public final boolean isActivityAlive() {
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Toggles the update dialog, then runs the version check on an IO thread. The result comes
     * back through onUpdateInfo.
     */
    public void refreshPage() {
        showCheckUpdateDialog();
        model.loadPageAsync(getContext(), this);
    }

    /**
     * Must run after the view exists, because getViewLifecycleOwner() throws before onCreateView
     * has returned a view. It is called from onViewCreated.
     */
    public final void observeLiveData() {
        FragmentActivity activity = getActivity();
        // All observers below are bound to the view lifecycle owner, so they are removed when
        // this fragment's view is destroyed.
        VipManager vipManager = VipManager.Companion.getInstance(activity);
        // 监听用户VIP变化。
        vipManager.getVipStateLiveData()
                .observe(getViewLifecycleOwner(), vipInfo -> onVipStateChanged(vipInfo));
        // 监听预备VIP变化
        vipManager.getPreVipStateLiveData()
                .observe(getViewLifecycleOwner(), preVipBean -> onPreVipChanged(preVipBean));

        // 监听入口开关变化
        SiYuEntryManager siYuEntryManager = SiYuEntryManager.Companion.getOrCreate(activity);
        // The emitted set is passed on, but applyUserTags reads the switch states from the manager
        // itself.
        siYuEntryManager.getEntriesLiveData().observe(getViewLifecycleOwner(), new Observer<HashSet>() {
            @Override
            public void onChanged(HashSet s) {
                applyUserTags(siYuEntryManager, s);
            }
        });

        // 监听通知栏变化
        NotificationPermissionTask.permissionLiveData.observe(getViewLifecycleOwner(),
                granted -> onNotificationStateChanged(activity, granted));

        // 监听优惠券变化
        CouponManager.getEntranceVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean value) {
                // The emitted value is ignored, and only the row with id "coupon" is asked to
                // redraw.
                adapter.refreshItemById("coupon");
            }
        });
    }

    /**
     * Records whether this page is the selected one. Banner exposure is tracked only while this is
     * true.
     */
    public void setPageSelected(boolean permissionRequestAllowed) {
        this.permissionRequestAllowed = permissionRequestAllowed;
    }

    /**
     * Tracks one exposure of the notification banner. This happens only when the page is selected,
     * permission is known to be denied, and a notification row exists past the first position.
     */
    public void checkNotificationPermission() {
        if (!permissionRequestAllowed) {
            return;
        }
        if (notificationRequested || adapter == null || getContext() == null) {
            return;
        }
        Boolean isGranted = NotificationPermissionTask.permissionLiveData.getValue();
        // A null value means the permission state has not been reported yet, so nothing is
        // tracked.
        if (isGranted == null || isGranted) {
            return;
        }
        int notificationIndex = adapter.indexOfId("notification");
        if (notificationIndex <= 0) {
            return;
        }
        NotificationPermissionTask.trackBannerExpose();
        // Blocks further tracking until onNotificationStateChanged sees the permission granted and
        // clears the flag.
        notificationRequested = true;
    }

    // VIP状态变化
    private void onVipStateChanged(VipInfo vipInfo) {
        // VIP and pre-VIP changes both rebuild the same accelerate row.
        refreshAccelerateItem();
    }

    // 预备VIP变化
    private void onPreVipChanged(PreVipBean bean) {
        refreshAccelerateItem();
    }

    /**
     * Reconciles the accelerate row with the current VIP state. It is removed when
     * buildAccelerateItem returns null, redrawn in place when a row with its id exists, and
     * otherwise inserted relative to userInfo. For example, a user with no node cache who becomes
     * VIP gets the row inserted; if VIP is lost later, the row is removed.
     */
    public final void refreshAccelerateItem() {
        // After detach getContext() is null, so buildAccelerateItem returns null and the row is
        // removed.
        JSONObject accelerateItem = model.buildAccelerateItem(getContext());
        if (accelerateItem == null) {
            adapter.removeItem("accelerateRouting");
        } else {
            if (adapter.indexOfId(accelerateItem.getString("id")) != -1) {
                adapter.refreshItem(accelerateItem);
            } else {
                adapter.insertItem(accelerateItem, "userInfo", false);
            }
        }
    }

    // 账号状态变化
    public final void refreshUserInfo(@Nullable String from) {
        // A logged-in user's state is checked with the server: a login on another device logs
        // this one out, and the reply carries the VIP state.
        if (UserManager.isLoggedIn(getContext())) {
            AccountUtil.checkLoginState(getActivity(), getChildFragmentManager(), from);
        }
        // There is no userInfo row until onPageData has filled the adapter, so before then only
        // the login check runs.
        int userInfoIndex = adapter.indexOfId("userInfo");
        if (userInfoIndex < 0) {
            return;
        }
        JSONObject newItem = model.buildUserInfoItem(getContext());
        adapter.refreshItem(newItem);
    }

    // 通知权限状态变化
    private void onNotificationStateChanged(FragmentActivity activity, Boolean isGranted) {
        // Granted removes the row and re-arms tracking. Denied or unknown (null) makes sure the
        // row exists next to feedback and tracks its exposure once while the page is selected.
        if (isGranted != null && isGranted) {
            // 已开启通知，移除通知项
            notificationRequested = false;
            adapter.removeItem("notification");
        } else {
            // Inserts only when the row is missing, so repeated denied values do not add duplicate
            // rows.
            if (adapter.indexOfId("notification") < 0) {
                JSONObject notificationItem = NotificationPermissionTask.getItemJson(activity);
                adapter.insertItem(notificationItem, "feedback", false);
            }
            if (!notificationRequested && permissionRequestAllowed) {
                NotificationPermissionTask.trackBannerExpose();
                notificationRequested = true;
            }
        }
        // When the fragment is not marked visible to the user, a full redraw is requested on top
        // of the single-row change.
        if (!getUserVisibleHint()) {
            adapter.notifyDataSetChanged();
        }
    }

    // 按入口开关插入或移除常见问题、抽奖项
    private void applyUserTags(SiYuEntryManager siYuEntryManager, HashSet tags) {
        boolean isFAQOpen = siYuEntryManager.isEntryOpened("changjianwenti");
        boolean isLuckDrawOpen = siYuEntryManager.isEntryVisible("personalpage");
        if (isFAQOpen) {
            if (adapter.indexOfId("faq") == -1) {
                JSONObject faqItem = model.getFeatureItem("faq");
                if (adapter.indexOfId("faq") == -1) {
                    adapter.insertItem(faqItem, "commonFunction", false);
                }
            }
        } else {
            adapter.removeItem("faq");
        }
        if (isLuckDrawOpen) {
            if (adapter.indexOfId("luckyDraw") == -1) {
                JSONObject luckyDrawItem = model.getFeatureItem("luckyDraw");
                adapter.insertItem(luckyDrawItem, "antiDropping", true);
            }
        } else {
            adapter.removeItem("luckyDraw");
        }
    }

    /**
     * Returns at once when the activity is gone or finishing. Otherwise one LoadingDialog is
     * reused: if it is showing it is dismissed, else its message is set to the check-update text.
     */
    public final void showCheckUpdateDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (updateDialog == null) {
            updateDialog = new LoadingDialog(activity);
        }
        if (updateDialog.isShowing()) {
            updateDialog.dismiss();
        } else {
            String message = activity.getString(R.string.check_update);
            updateDialog.setMessage(message);
        }
    }

    /**
     * A toast appears for only two outcomes. No reply (null) shows the network-unusable text. A
     * reply with neither marketUpdate nor an md5 shows the newest-version text. Any other reply
     * shows nothing here.
     */
    private void showUpdateResult(@Nullable UpdateInfo updateInfo) {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (updateInfo == null || (!updateInfo.marketUpdate && TextUtils.isEmpty(updateInfo.md5))) {
           int strId = updateInfo == null ? R.string.net_unusable : R.string.this_is_new_version;
           Toast.makeText(getContext(), strId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses requireContext, so it must only run while the fragment is attached. Example: stored
     * true while the field is false sets the field and shows the dot; an immediate second call
     * changes nothing.
     */
    public final void syncCheckUpdateState() {
        final String MD5_UPDATE_CHECK = "sp_apk_update_";
        SpUtils spUtils = SpUtils.getInstance(requireContext(), MD5_UPDATE_CHECK);
        final String KEY_UPDATE = "sp_key_apk_update_";
        boolean hasApkUpdate = spUtils.getBoolean(KEY_UPDATE, false);
        if (this.hasApkUpdate != hasApkUpdate) {
            this.hasApkUpdate = hasApkUpdate;
            adapter.setItemDotVisible("checkUpdate", hasApkUpdate);
        }
    }

    @Override
    public void onUpdateInfo(UpdateInfo updateInfo) {
        // The check starts on an IO thread and the repository's callback thread is not fixed here,
        // so the dialog and toast work is posted to the main thread.
        ThreadPool.mainThread(() -> showUpdateResult(updateInfo));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible to the user resyncs the update dot as well as onResume does.
        if (isVisibleToUser) {
            syncCheckUpdateState();
        }
    }
}
