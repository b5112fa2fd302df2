/*
 * Shows the accelerate page's game list: each GameInfo row gets its name, icon, download progress
 * view, node-region button, close button, free badge, reward-ad entry and a strip of BigWord link
 * chips, and one AdGameInfo row may sit at index 1. The adapter registers itself with a
 * DownloadTipsService for the shown items and gets download, install and package callbacks. Each
 * callback is passed only if the package is in positionByPackage, then the live row index is found
 * with currentPosition and refreshed on the main thread. While the list scrolls, refreshes from
 * onDownloadCancelled are queued in pendingNotifyPositions and flushed when scrolling stops.
 * AdapterListener reports ad, removal and reward-ad events to the host.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DialogUtilKt;
import com.galtenor.kxqp.gs.util.EmulatorUtil;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.data.model.AdGameInfo;
import com.galtenor.kxqp.ui.data.model.BigWord;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.ui.widget.GameInfoProgressView;
import com.galtenor.kxqp.util.ToastUtil;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.qq.e.R;

import app.download5.GlobalDownloadSupport;
import app.download5.DownloadTipsService;
import app.stats3.BiReporter;
import app.util.FreeSpeedConfig;
import app.util.GameInfoUtil;

import abtest.AbUtil;
import proxy.AccelerationManager;
import vip.VipUtilsKt;
import log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Row type 0 is a game and row type 1 is the ad slot; getItemViewType picks the type from whether
 * the item is an AdGameInfo.
 */
public class AccelerateAdapter extends BaseGameAdapter<GameInfo> implements DownloadTipsService.DownloadActionListener, LRecyclerView.LScrollListener {

    private static final String TAG = "AccelerateAdapter";

    /**
     * Passed to every progress view binding and, through getFragmentManager, to the
     * notification-permission dialog opened by ItemClickListener.
     */
    public final FragmentManager fragmentManager;

    public FragmentActivity activity;

    /**
     * Optional host callback; each use checks it for null first, so leaving it unset only silences
     * the events.
     */
    public AdapterListener listener;

    /**
     * The ad view shown in the ad row; bindAdItem moves it into whichever holder binds that row,
     * and closeBannerAd sets it back to null.
     */
    public View adView;

    /**
     * Row indexes queued while scrolling; being a set, several events for one row collapse into
     * one refresh.
     */
    public Set<Integer> pendingNotifyPositions = new HashSet<>();

    /**
     * Package to the position it was last bound at. It only serves as a containsKey gate for
     * callbacks, because stored positions go stale when rows are inserted or removed; the real
     * index is always looked up again with currentPosition.
     */
    public final ArrayMap<String, Integer> positionByPackage = new ArrayMap<>();
    /**
     * Bound to the constructor's context at first and bound to the activity again on every
     * ON_RESUME.
     */
    public DownloadTipsService statusWatcher;

    /**
     * Last accepted refresh time per package, used by the 300 ms throttle in onDownloadCancelled.
     */
    public HashMap<String, Long> lastClickTimes = new HashMap<>();

    /**
     * Set once the user closes the banner; canShowAd then returns false for the rest of this
     * adapter's life.
     */
    public boolean adClosed = false;

    /**
     * updatePushWordVisibility(true) resets it, so the push-card exposure can be reported again
     * after each reset.
     */
    public boolean pushExposed = false; //是否曝光过加速页push 资讯通知跳转卡片

    /**
     * True while the scroll state is not idle; set by onScrollStateChanged and read by
     * onDownloadCancelled.
     */
    public boolean deferNotify = false;

    /**
     * The lifecycle observer is never removed, so it lasts as long as the activity's lifecycle
     * does.
     */
    public AccelerateAdapter(Context context, FragmentActivity activity, FragmentManager fm) {
        super(context);
        this.activity = activity;
        this.fragmentManager = fm;
        this.statusWatcher = GlobalDownloadSupport.getInstanceWithContext(context).bindContext(context);
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if(event == Lifecycle.Event.ON_RESUME) {
                    statusWatcher.bindContext(activity);
                }
            }
        });
    }

    /**
     * Order matters: the first loop runs before super.setData, so items still holds the outgoing
     * rows; each one goes to startUpdate, and each incoming row goes to startDownload, with this
     * adapter as the listener.
     */
    @Override
    public void setData(Collection<GameInfo> datas) {
        for(GameInfo info : items){
            //切换页面前的项
            statusWatcher.startUpdate(info, this);
        }

        for(GameInfo info : datas){
            //切换页面后的项
            statusWatcher.startDownload(info, this);
        }

        super.setData(datas);
    }

    /**
     * Full bind of a row. Ad rows are handed to bindAdItem; game rows rebuild every widget's
     * state, because holders are recycled and a view left unset would keep the previous row's
     * state.
     */
    @Override
    public void bindItem(ViewCacheHolder holder, int position) {
        GameInfo info = items.get(position);
        // Records the package so that later status callbacks for it pass the containsKey gate.
        positionByPackage.put(info.packageName, position);

        if(getItemViewType(position) == 1) {
            bindAdItem(holder, info.packageName);
            return;
        }
        TextView tvGameName = holder.findView(com.mibelor.na.R.id.tv_name_middle);
        FrameLayout flSubBtn = holder.findView(com.mibelor.na.R.id.fl_sub_btn);
        TextView obbDown = holder.findView(com.mibelor.na.R.id.obb_down);
        ImageView ivIcon = holder.findView(com.mibelor.na.R.id.iv_icon);

        tvGameName.setText(info.name);

        // Uses the local icon file if its path is non-empty and the file exists, and otherwise the
        // remote icon; the app icon is the placeholder and the error image.
        Glide.with(context).load(!TextUtils.isEmpty(info.icon_native) && new File(info.icon_native).exists() ? info.icon_native : info.icon)
                .placeholder(com.mibelor.na.R.mipmap.icon).error(com.mibelor.na.R.mipmap.icon).into(ivIcon);

        if(info.isDownloadObb()) {
            obbDown.setVisibility(View.VISIBLE);
        } else {
            obbDown.setVisibility(View.GONE);
        }

        GameInfoProgressView pgDownload = holder.findView(com.mibelor.na.R.id.pg_download);
        pgDownload.setGameInfo(info);
        pgDownload.setExposeOrder(position + 1);
        pgDownload.bindClick(activity, fragmentManager);
        pgDownload.setClickListener(holder.findView(com.mibelor.na.R.id.click_item_view), activity, fragmentManager);

        bindBigWords(holder, info);

        // The node-region button shows only for speedable games that are not already in
        // AccelerationManager's accelerating map; its click opens the line-selection dialog and
        // reports the click.
        if(info.canSpeed == 1 && !AccelerationManager.INSTANCE.getAcceleratingGames().containsKey(info.packageName)){
            pgDownload.setButtonVisibility(View.VISIBLE, view -> {
                DialogUtilKt.showSelectGameLineDialog(activity, pgDownload.getGameInfo());
                HashMap<String,String> data = new HashMap<>();
                data.put("page_type","主页");
                data.put("button_name","节点区域选择按钮");
                data.put("button_function","弹出节点区域选择弹窗");
                BiReporter.reportClickEvent(data);
            });
        } else {
            pgDownload.setButtonVisibility(View.GONE, null);
        }

        ImageView ivClose = holder.findView(com.mibelor.na.R.id.iv_close);
        // Only rows that are recommended and not installed can be dismissed by the user.
        if(info.recommendState == 1 && !info.isInstalled()){
            ivClose.setVisibility(View.VISIBLE);
            // The package name is read back on click to find the row to remove.
            ivClose.setTag(info.packageName);
            ivClose.setOnClickListener(this::removeUninstalledItem);
        } else {
            ivClose.setVisibility(View.GONE);
        }

        ImageView ivFree = holder.findView(com.mibelor.na.R.id.iv_free);
        // The free badge needs the A/B flag checked here and a package that is not in the VIP-only
        // list.
        boolean combinedFree = AbUtil.isAbEffective("AJ", 1);
        if(combinedFree && !FreeSpeedConfig.isOnlyVipSpeedPkg(info.packageName)) {
            ivFree.setVisibility(View.VISIBLE);
        } else {
            ivFree.setVisibility(View.GONE);
        }
        LinearLayout llReward = holder.findView(com.mibelor.na.R.id.ll_acc_reward_ad);
        // The reward-ad entry needs all of these: the A/B flag plus a node cache, a speedable game
        // that is not accelerating, a real device rather than an emulator, a non-VIP user and a
        // package in the free-speed list.
        boolean validCombinedAb = AbUtil.isAbEffective("AI", 1) && GameInfoUtil.hasNodeCache(context);
        if(validCombinedAb && info.canSpeed == 1 && !AccelerationManager.INSTANCE.getAcceleratingGames().containsKey(info.packageName)
                && !EmulatorUtil.isEmulator(context) && !VipManager.Companion.getInstance(context).isVip()
                && FreeSpeedConfig.isFreeSpeedPkg(info.packageName)) {
            llReward.setVisibility(View.VISIBLE);
            llReward.setTag(info.packageName);
            llReward.setOnClickListener(this::onRewardAdClicked);
        } else {
            llReward.setVisibility(View.GONE);
        }
        // The shared sub-button container stays visible while either child is visible; for
        // example, with OBB hidden and the reward entry shown, it stays VISIBLE.
        if(obbDown.getVisibility() == View.VISIBLE || llReward.getVisibility() == View.VISIBLE) {
            flSubBtn.setVisibility(View.VISIBLE);
        } else {
            flSubBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The tag holds the package name. The range check drops clicks whose row is no longer in the
     * list.
     */
    private void onRewardAdClicked(View view) {
        int position = currentPosition((String) view.getTag());
        if (position < 0 || position >= items.size()) {
            return;
        }
        GameInfo info = items.get(position);
        if(listener != null) {
            listener.onRewardAdClick(info.packageName);
        }
    }

    /**
     * Partial refresh: only the OBB hint and the progress view are rebound. Here the sub-button
     * container is shown for the OBB flag or an already visible reward entry.
     */
    @Override
    public void bindPayload(ViewCacheHolder holder, int position, List<Object> payload) {
        GameInfo info = items.get(position);
        positionByPackage.put(info.packageName, position);

        if(getItemViewType(position) == 1) {
            bindAdItem(holder, info.packageName);
            return;
        }

        FrameLayout flSubBtn = holder.findView(com.mibelor.na.R.id.fl_sub_btn);
        TextView obbDown = holder.findView(com.mibelor.na.R.id.obb_down);
        if(info.isDownloadObb()) {
            obbDown.setVisibility(View.VISIBLE);
            flSubBtn.setVisibility(View.VISIBLE);
        } else {
            obbDown.setVisibility(View.GONE);
            // When the OBB hint is hidden, the container takes the reward entry's visibility as
            // the last full bind left it.
            flSubBtn.setVisibility(holder.findView(com.mibelor.na.R.id.ll_acc_reward_ad).getVisibility());
        }

        GameInfoProgressView pgDownload = holder.findView(com.mibelor.na.R.id.pg_download);
        pgDownload.setGameInfo(info);
        pgDownload.setExposeOrder(position + 1);
        pgDownload.bindClick(activity, fragmentManager);
        pgDownload.setClickListener(holder.findView(com.mibelor.na.R.id.click_item_view), activity, fragmentManager);
    }

    /**
     * Fills the ad row. A View can have only one parent, so adView's old parent has all its
     * children removed before adView is added here. The close panel starts hidden: the cancel
     * button reveals it, and its banner-close and buy-VIP buttons act on it.
     */
    public final void bindAdItem(ViewCacheHolder holder, String packageName) {
        FrameLayout adContainer = holder.findView(R.id.ad_container);
        ConstraintLayout closeContainer = holder.findView(com.mibelor.na.R.id.close_container);
        if (adView != null) {
            if(adView.getParent() instanceof ViewGroup){
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            adContainer.addView(adView);
        }
        closeContainer.setVisibility(View.GONE);
        // A no-op listener still makes the close panel clickable, so taps on it are consumed and
        // do not reach the ad beneath.
        closeContainer.setOnClickListener(AccelerateAdapter::ignoreClick);
        holder.findView(com.mibelor.na.R.id.btn_cancel).setOnClickListener((view) -> showCloseContainer(closeContainer, view));

        holder.findView(com.mibelor.na.R.id.banner_close_ad).setOnClickListener(this::closeBannerAd);

        holder.findView(com.mibelor.na.R.id.buy_vip).setOnClickListener((view) -> onBuyVipClicked(packageName, view));
    }

    /**
     * Does nothing; it exists only to be attached as a click listener.
     */
    public static void ignoreClick(View w) {}

    public static void showCloseContainer(ConstraintLayout parenet, View view) { parenet.setVisibility(View.VISIBLE); }

    /**
     * Skips -1 from a failed currentPosition lookup; any exception from notifyItemChanged, such as
     * RecyclerView rejecting a notify during layout or scroll, is printed and not thrown.
     */
    private void notifyItemChangedSafely(int position) {
        if (position < 0) return;
        try {
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first row whose package matches, or -1; an ad row matches only
     * if its packageName equals the one asked for.
     */
    private int currentPosition(String packageName) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).packageName, packageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * adView is cleared before the row is removed, so a later bind of an ad row adds nothing. The
     * removal itself is reported to the host only through onAdClosed and onAdListChanged.
     */
    private void closeBannerAd(View view) {
        adView = null;
        removeAdItem();
        adClosed = true;
        if(listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * The index comes from the tag on each click because the position from bind time may have
     * moved; -1 means the row is already gone.
     */
    private void removeUninstalledItem(View view) {
        int pos = currentPosition((String) view.getTag());
        if (pos < 0) return;
        GameInfo item = items.remove(pos);
        notifyDataSetChanged();
        if(listener != null) {
            listener.onItemRemoved(item.packageName);
        }
    }

    /**
     * The package key is added to the click report only when the package name is non-empty.
     */
    private void onBuyVipClicked(String packageName, View view) {
        VipUtilsKt.openVipPurchaseForGame(context, packageName);
        HashMap<String,String> data = new HashMap<>();
        data.put("page_type","主页");
        data.put("button_name","加速页_开通会员按钮");
        data.put("button_function","进入线路升级页");
        if (!TextUtils.isEmpty(packageName)) {
            data.put("game_packagename",packageName);
        }
        BiReporter.reportClickEvent(data);
    }

    /**
     * Status callbacks can come from other threads, so the refresh is posted to the main thread;
     * the position is fixed by the caller before posting.
     */
    public void notifyItemChangedOnMain(final int position) {
        ThreadPool.mainThread(() -> {
            notifyItemChangedSafely(position);
        });
    }

    @Override
    public void onPackageAdded(String packageName) {
        if(positionByPackage.containsKey(packageName)){
            notifyItemChangedOnMain(currentPosition(packageName));
        }
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if(positionByPackage.containsKey(packageName)){
            Logger.i(TAG, "vpn connection changed:" + packageName);
            notifyItemChangedOnMain(currentPosition(packageName));
        }
    }

    @Override
    public void onScrolled(int distanceX, int distanceY) {

    }

    @Override
    public void onScrollUp() {

    }

    @Override
    public void onScrollDown() {

    }

    /**
     * Only onDownloadCancelled fills the set, and the flush uses notifyItemChanged without a
     * payload, so deferred rows get a full bindItem and not bindPayload.
     */
    @Override
    public void onScrollStateChanged(int state) {
        // 滚动中暂存待刷新位置，停止滚动后统一刷新
        boolean defNotify = state != RecyclerView.SCROLL_STATE_IDLE;
        this.deferNotify = defNotify;
        if(!defNotify) {
            Iterator<Integer> iter = pendingNotifyPositions.iterator();
            while(iter.hasNext()) {
                int pos = iter.next();
                notifyItemChangedOnMain(pos);
                // Removing through the iterator empties the set as it goes, so every queued
                // position is refreshed once.
                iter.remove();
            }
        }
    }

    @Override
    public void onDownloadFailed(String packageName) {

    }

    /**
     * After the mapping is removed, later callbacks for this package are ignored until a bind
     * records it again.
     */
    @Override
    public void onDownloadPaused(String packageName) {
        // Removes the row that currently holds the package and then drops the mapping. removeItem ignores
        // indexes beyond the list.
        if(positionByPackage.containsKey(packageName)) {
            Logger.i(TAG, "app uninstalled,remove from accelerate list:" + packageName);
            int pos = currentPosition(packageName);
            if(pos >= 0) {
                removeItem(pos);
            }
            positionByPackage.remove(packageName); //移除position之后，不应当再存在
        }
    }

    /**
     * Throttled per package: with events at 1000 ms and 1200 ms the second is dropped (200 < 300),
     * and one at 1350 ms passes. The time is stored only for events that pass. A refresh with the
     * "" payload goes through bindPayload, so only the OBB hint and progress view are rebound.
     */
    @Override
    public void onDownloadCancelled(GameInfo gameInfo) {
        if(positionByPackage.containsKey(gameInfo.packageName)) {
            // 同一应用300ms内只刷新一次
            long clickTime = System.currentTimeMillis();
            if(lastClickTimes.containsKey(gameInfo.packageName)
                    && clickTime - lastClickTimes.get(gameInfo.packageName) < 300) {
                return;
            }
            lastClickTimes.put(gameInfo.packageName, clickTime);
            int pos = currentPosition(gameInfo.packageName);
            // The package may still be in positionByPackage after its row has left items.
            if(pos < 0) {
                return;
            }
            if(deferNotify) {
                pendingNotifyPositions.add(pos);
            } else {
                notifyItemChanged(pos, "");
            }
        }
    }

    /**
     * This and the status callbacks below share one pattern: if the package was bound, its current
     * row gets a full refresh on the main thread.
     */
    @Override
    public void onDownloadFinished(GameInfo gameInfo) {
        if(positionByPackage.containsKey(gameInfo.packageName)) {
            notifyItemChangedOnMain(currentPosition(gameInfo.packageName));
        }
    }

    @Override
    public void onDownloadResumed(GameInfo gameInfo) {
        if(positionByPackage.containsKey(gameInfo.packageName)) {
            notifyItemChangedOnMain(currentPosition(gameInfo.packageName));
        }
    }

    @Override
    public void onInstallStarted(GameInfo gameInfo) {
        if(positionByPackage.containsKey(gameInfo.packageName)) {
            notifyItemChangedOnMain(currentPosition(gameInfo.packageName));
        }
    }

    @Override
    public void onInstallFinished(GameInfo gameInfo) {
        if(positionByPackage.containsKey(gameInfo.packageName)) {
            notifyItemChangedOnMain(currentPosition(gameInfo.packageName));
        }
    }

    @Override
    public void onExtraInfoReceived(GameInfo gameInfo, JSONObject content) {
        if(positionByPackage.containsKey(gameInfo.packageName)) {
            notifyItemChangedOnMain(currentPosition(gameInfo.packageName));
        }
    }

    @Override
    public void onUpdateStarted(GameInfo gameInfo) {
        if(positionByPackage.containsKey(gameInfo.packageName)) {
            notifyItemChangedOnMain(currentPosition(gameInfo.packageName));
        }
    }

    /**
     * Layout for game rows; the ad row layout is chosen in onCreateViewHolder.
     */
    @Override
    public int getItemLayoutId() {
        return com.mibelor.na.R.layout.accelerate_common_item;
    }

    @Override
    public void onUninstallStarted(GameInfo gameInfo) {

    }

    /**
     * The strip shows only if at least one word is visible. The divider becomes INVISIBLE so its
     * space is kept, while the strip becomes GONE.
     */
    public final void bindBigWords(@NonNull ViewCacheHolder holder, GameInfo item) {
        boolean hasVisible = item != null && item.bigWords != null && item.bigWords.stream().anyMatch(it -> it.visible);
        if (hasVisible) {
            holder.findView(com.mibelor.na.R.id.intent_divider_line).setVisibility(View.VISIBLE);
            holder.findView(com.mibelor.na.R.id.intent_ll).setVisibility(View.VISIBLE);
            LinearLayout bigWordsView = holder.findView(com.mibelor.na.R.id.intent_ll);
            addBigWordViews(bigWordsView, item);
        } else {
            holder.findView(com.mibelor.na.R.id.intent_divider_line).setVisibility(View.INVISIBLE);
            holder.findView(com.mibelor.na.R.id.intent_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Old chips are removed first because the holder may be recycled from another row. Hidden
     * words are skipped, and the push-permission word (link_type 3) reports its exposure only
     * while pushExposed is false, so at most once per reset.
     */
    public final void addBigWordViews(LinearLayout bigWordsView, GameInfo item) {
        bigWordsView.removeAllViews();
        for (BigWord word : item.bigWords) {
            if(!word.visible) continue;
            View itemView = LayoutInflater.from(context).inflate(com.mibelor.na.R.layout.bigword_item, bigWordsView, false);
            TextView titleTextView = (TextView) itemView;
            titleTextView.setText(word.title);
            if (!pushExposed && word.link_type == 3) {
                HashMap<String, String> data = new HashMap<>();
                data.put("content_type", "打开push权限");  //打开push权限
                data.put("current_page", "加速页");
                data.put("expose_banner_area", "加速页_PUBG卡片_资讯通知菜单");
                BiReporter.reportContentExposure(data);
                pushExposed = true;
            }
            itemView.setOnClickListener(new ItemClickListener(this, word, item));
            bigWordsView.addView(itemView);
        }
    }

    /**
     * Opens the in-app web activity with the word's link as the url extra.
     */
    public final void startWebPage(BigWord word) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("src", 3);
        intent.putExtra("url", word.link);
        context.startActivity(intent);
    }

    /**
     * A link containing "PurchaseActivity" opens the VIP purchase flow for the game; any other
     * link is used as an activity class name in this app's context. If the launch throws, the
     * error is printed and a "link type not supported" toast is shown.
     */
    public final void launchActivityLink(BigWord word, String packageName) {
        if(word.link.contains("PurchaseActivity")) {
            VipUtilsKt.openVipPurchaseForGame(context, packageName);
        } else {
            try {
                Intent intent = new Intent();
                intent.setClassName(context, word.link);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(context, context.getResources().getString(com.mibelor.na.R.string.link_type_not_support));
            }
        }
    }

    @Override
    public ViewCacheHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 uses the base layout from getItemLayoutId; any other type is inflated from the ad
        // row layout.
        if(viewType == 0) return super.onCreateViewHolder(parent, viewType);
        else {
            View view = inflater.inflate(com.mibelor.na.R.layout.accelerate_ad_item, parent, false);
            return new ViewCacheHolder(view);
        }
    }

    /**
     * Indexes at or beyond the list size are ignored. Like the outgoing rows in setData, the
     * removed row is passed to startUpdate before the base class removes it.
     */
    @Override
    public void removeItem(int index) {
        if(items != null && items.size() > index) {
            GameInfo gameInfo = items.get(index);
            statusWatcher.startUpdate(gameInfo, this);
            super.removeItem(index);
        }
    }

    /**
     * Static accessors let ItemClickListener and ChargeDialogCallback reach the adapter from their
     * own classes.
     */
    public static FragmentManager getFragmentManager(AccelerateAdapter adapter) {
        return adapter.fragmentManager;
    }

    public static void openWebPage(AccelerateAdapter adapter, BigWord bigWord) {
        adapter.startWebPage(bigWord);
    }

    public static void launchActivityLink(AccelerateAdapter adapter, BigWord bigWord, String packageName) {
        adapter.launchActivityLink(bigWord, packageName);
    }

    /**
     * The ad row always sits at index 1, after the first game. If it is already there, the host
     * only gets onAdRefreshed(1). Otherwise a row is inserted: [A, B] becomes [A, Ad, B], and [A]
     * becomes [A, Ad]. With an empty list the view is stored and no row is added.
     */
    public void setAdView(@Nullable View view) {
        this.adView = view;
        if(!items.isEmpty()) {
            final boolean containAd = items.size() > 1 && items.get(1) instanceof AdGameInfo;
            if(containAd) {
                if(listener != null) {
                    listener.onAdRefreshed(1);
                }
                Logger.d(TAG, "notifyItemChanged AD_POSITION");
            } else {
                AdGameInfo ad = new AdGameInfo();
                items.add(1, ad);
                notifyItemInserted(1);
                if(listener != null) {
                    listener.onAdListChanged();
                }
                Logger.d(TAG, "add AD_POSITION");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof AdGameInfo ? 1 : 0;
    }

    /**
     * True until the banner is closed, and only while the list has at least one row.
     */
    public boolean canShowAd() {
        return !adClosed && !items.isEmpty();
    }

    /**
     * Checks index 1 only, the sole place setAdView puts the ad row.
     */
    public void removeAdItem() {
        if(items.size() > 1 && items.get(1) instanceof AdGameInfo) {
            items.remove(1);
            if(listener != null) {
                listener.onAdListChanged();
            }
        }
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Passes every current row to startUpdate without changing the list.
     */
    public void refreshAllItems() {
        if(items == null) return;
        for(GameInfo info : items) {
            statusWatcher.startUpdate(info, this);
        }
    }

    /**
     * A null argument counts as false. true sets every link_type 3 word to hidden and resets
     * pushExposed; false shows them. A row is refreshed once for each such word it holds.
     */
    public void updatePushWordVisibility(@Nullable Boolean visible) {
        if(items != null && !items.isEmpty()) {
            boolean v = visible != null && visible;
            if(v) {
                pushExposed = false;
            }
            List<Integer> bindArray = null;
            for(int i = 0; i < items.size(); i ++) {
                GameInfo info = items.get(i);
                if (info.bigWords != null) {
                    for (BigWord word: info.bigWords) {
                        if(word.link_type == 3) {
                            word.visible = !v;
                            if (bindArray == null) bindArray = new ArrayList<>();
                            bindArray.add(i);
                        }
                    }
                }
            }
            if(bindArray != null && !bindArray.isEmpty()) {
                for(int item : bindArray) {
                    notifyItemChanged(item);
                }
            }
        }
    }

    /**
     * Host callbacks: onAdRefreshed gets the ad row index (always 1 here), and onItemRemoved and
     * onRewardAdClick get the package of the row concerned.
     */
    public interface AdapterListener {
        void onAdRefreshed(int pos);
        void onItemRemoved(String pkg);
        void onAdClosed();
        void onAdListChanged();
        void onRewardAdClick(String packageName);
    }

}
