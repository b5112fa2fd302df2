/*
 * Shows the list of games that can be accelerated, with a header above it and a footer below it.
 * The header holds a banner carousel, a prop/tips area and a watch-ad entry, and the footer opens
 * the request-acceleration page. The presenter loads the data and calls back showAppList,
 * showBanners, showAdBanner and showMessage. loadData(source) asks the presenter to reload, and it
 * is called from pull-to-refresh, onResume, broadcasts, clicks and permission results. Two
 * BannerAdManager instances supply ads: one inserts an ad entry into the banner list and the other
 * hands a native ad view to the list adapter. Both are reloaded when needRefreshBannerAd has been
 * set by pause, stop or a page change. Access to installed apps goes through hasGamePermission,
 * which may show a confirm dialog and stores a refusal in preferences.
 */
package com.galtenor.kxqp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.app.util.resource.ViewUtil;
import com.android.spush.SPushUtils;
import com.bumptech.glide.Glide;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.mibelor.na.R;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.banner.BannerAdManager;
import com.galtenor.kxqp.avds.socket.AdAutoPubCntUtil;
import com.galtenor.kxqp.feature.ab.helper.AbTestACHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DialogUtilKt;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.helper.DualChanUiHelper;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.process.init.task.NotificationPermissionTask;
import com.galtenor.kxqp.statistics.bean.BiBaseBean;
import com.galtenor.kxqp.ui.ApplyForAccelerateActivity;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.GameDetailsActivity;
import com.galtenor.kxqp.ui.activity.AccelerateDurationActivity;
import com.galtenor.kxqp.ui.adapter.AccelerateAdapter;
import com.galtenor.kxqp.ui.data.model.BannerInfo;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.PreVipBean;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.ui.widget.GameInfoProgressView;
import com.galtenor.kxqp.ui.widget.SearchBar;
import com.galtenor.kxqp.ui.widget.banner.XBanner;
import com.galtenor.kxqp.ui.widget.custom.FullLineTipsCard;
import com.galtenor.kxqp.util.ToastUtil;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.view.SimpleViewSwitcher;

import abtest.AbUtil;
import accelerate.AcceleratePresenter;
import action.ActionHelper;
import wx.assistant.AssistantHelp;
import wx.assistant.SiYuEntryManager;
import app.ui.base.BaseFragment;
import app.boot.AccelerateRewardAd;
import app.boot.AppAttributionHelper;
import app.boot.SiYuHelper;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import app.dialog.ConfirmDialog;
import app.download5.DownloadTipsState;
import app.download5.GameInfoCache;
import app.launch.intercept.InviteToGroupDialog;
import listener.AccelerateListener;
import log.Logger;
import app.permission.PermissionDialogHelper;
import proxy.AccelerationManager;
import recycler.HeaderAdapterWrapper;
import refresh.PullRefreshListener;
import app.stats3.BiReporter;
import app.stats3.GameEventReporter;
import app.stats3.GameSessionTracker;
import kotlin.Unit;
import app.util.AppInfoUtils;
import app.util.ConnectionChecker;
import app.util.DeviceUtils;
import app.util.DisplayUtils;
import app.util.GameInfoUtil;
import app.util.GameReturnTracker;
import settings.ProxySettings;
import vip.VipInfo;
import vip.VipUtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's view and as the adapter's scroll listener. onViewCreated relies on
 * initViews having set emptyLayout and on the presenter already existing.
 */
public class AccelerateFragment extends BaseFragment<AcceleratePresenter>
    implements AccelerateListener, AcceleratePresenter.AccelerateView {
  /**
   * Written by setPageSelected; nothing in this class reads it.
   */
  public boolean pageSelected;
  private static final String TAG = "AccelerateFragment";
  /**
   * Static, so other code can ask for a data reload; onResume consumes it, but not on the first
   * resume.
   */
  public static volatile boolean needRefreshOnResume;
  /**
   * When set, the next onResume cancels a pending banner-ad refresh instead of running it.
   */
  public static volatile boolean resetBannerOnResume;
  /**
   * When set, the next AB-info-change broadcast reloads the data with source 4 and clears the
   * flag.
   */
  public static volatile boolean pendingAbInfoLoad;
  /**
   * Guards setBannerList so the carousel is built once per showBanners call; showBanners clears it
   * before rebuilding.
   */
  public boolean bannerLoaded = false;
  /**
   * Lets onResume skip the needRefreshOnResume reload on the very first resume after creation.
   */
  public boolean firstResume = true;
  /**
   * Set by onPause/onStop/onPageChanged; refreshBannerAdIfNeeded clears it and reloads both ads.
   */
  public boolean needRefreshBannerAd = false;
  /**
   * Latched true only by the node-cache branch of refreshHeaderVisibility; after that the header
   * visibility is never recomputed.
   */
  public boolean headerShown;
  /**
   * Exposure tracking in trackBannerExposure only runs while this is true.
   */
  public boolean bannerAutoScroll = false;
  public ViewGroup emptyLayout;
  public LRecyclerView recyclerView;
  public TextView emptyText;
  public AccelerateAdapter adapter;
  public HeaderAdapterWrapper headerAdapter;
  public SearchBar searchBar;
  public View bannerHeaderView;
  public ViewGroup propContentContainer;
  public AbTestACHelper abTestHelper;
  public DualChanUiHelper dualChanHelper;
  public View watchAdContainer;
  public TextView applyGameText;
  public ConfirmDialog permissionDialog;
  public SimpleViewSwitcher loadingSwitcher;
  /**
   * True between showMessage(0 or less) and showMessage(positive); a "refresh" click is ignored
   * while it is set.
   */
  public boolean loading;
  /**
   * Persisted launch counter read once in initViews; refreshHeaderVisibility shows the prop area
   * for the first five launches in some AB groups.
   */
  public int launchCount;
  public Context hostContext;
  public FragmentActivity hostActivity;
  /**
   * Placeholder entry for the banner ad; addBannerAd inserts it at its own position and
   * removeBannerAd takes it out again.
   */
  public BannerInfo adBanner;
  public BannerAdManager bannerAdManager;
  /**
   * Previous banner manager, kept alive while a new one loads so the old ad can be restored if the
   * new load fails.
   */
  public BannerAdManager pendingBannerAdManager;
  public BannerAdManager infoAdManager;
  /**
   * Native view of the loaded banner ad; bindBannerView moves it into the ad slot of the carousel
   * page.
   */
  public View bannerAdView;
  public XBanner bannerView;
  /**
   * Unfiltered banner list, possibly containing adBanner; the carousel shows the result of
   * filterLuckyDrawBanners on it.
   */
  public List<BannerInfo> banners = new ArrayList<>();
  /**
   * Zero-based indexes already reported as exposed; once its size equals banners.size(), reporting
   * stops.
   */
  public HashSet<Integer> exposedBannerIndexes = new HashSet<>();
  public boolean allBannersExposed = false;
  /**
   * Index of the banner on screen whose exposure has not been reported yet; -1 means none.
   */
  public int pendingBannerIndex = -1;
  public View scanContainer;
  public View scanCloseView;
  public TextView scanText;

  @Override public int getLayoutId() {
    return R.layout.accelerate_fragment;
  }

  @Override public void initViews() {
    emptyLayout = ViewUtil.findViewById(R.id.layout_empty, rootView);
    recyclerView = ViewUtil.findViewById(R.id.listView, rootView);
    emptyText = ViewUtil.findViewById(R.id.empty_tv, rootView);
    scanContainer = ViewUtil.findViewById(R.id.scan_container, rootView);
    scanCloseView = ViewUtil.findViewById(R.id.iv_scan_close, rootView);
    scanText = ViewUtil.findViewById(R.id.tv_scan, rootView);
    // The "refresh" tag routes clicks on the empty layout to the matching case in singleClick.
    ViewUtil.setOnclick(emptyLayout, this, "refresh");
    searchBar = rootView.findViewById(R.id.game_library_top);
    searchBar.setup(1, "加速页");
    // hostContext and hostActivity come from onAttach, so this must run after the fragment is
    // attached.
    adapter = new AccelerateAdapter(hostContext, hostActivity, getFragmentManager());
    adapter.setListener(new AccelerateAdapter.AdapterListener() {
      @Override public void onAdClosed() {
        if (infoAdManager != null) {
          infoAdManager.closeAd();
        }
      }

      @Override public void onAdRefreshed(int pos) {
        // Adapter positions are shifted past the wrapper's header views plus one more slot; with
        // one header view, adapter item 2 becomes position 2 + 1 + 1 = 4.
        headerAdapter.notifyItemChanged(pos + (headerAdapter.getHeaderCount() + 1));
      }

      @Override public void onAdListChanged() {
        headerAdapter.notifyDataSetChanged();
      }

      @Override public void onItemRemoved(String pkg) {
        // A removed game is passed to the presenter so later reloads leave that package out.
        presenter.excludePackage(pkg);
      }

      @Override public void onRewardAdClick(String pkg) {
        AccelerateRewardAd.INSTANCE.showRewardAd(getActivity(), true, pkg);
        HashMap<String, String> params = new HashMap<>();
        params.put("page_type", "主页");
        params.put("button_name", "加速页_看视频获得高速线路按钮");
        params.put("button_function", "看激励视频");
        params.put("game_packagename", pkg);
        BiReporter.reportClickEvent(params);
      }
    });
    headerAdapter = new HeaderAdapterWrapper(adapter);

    LayoutInflater inflater = LayoutInflater.from(hostActivity);
    // Passing searchBar as the parent with attach=false only gives the header layout params; the
    // wrapper adds it to the list below.
    bannerHeaderView =
        inflater.inflate(R.layout.layout_banner_header, searchBar, false);
    propContentContainer = bannerHeaderView.findViewById(R.id.cl_prop_content);
    watchAdContainer = bannerHeaderView.findViewById(R.id.watch_ad_container);
    headerAdapter.addHeaderView(bannerHeaderView);
    recyclerView.setAdapter(headerAdapter);
    recyclerView.setLScrollListener(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
    recyclerView.setLoadMoreEnabled(false);
    DividerDecoration keyDecoration =
        new DividerDecoration.Builder(hostContext)
            .setHeight(R.dimen.new_version_divider_height)
            .setPadding(R.dimen.default_divider_padding)
            .setColorResource(R.color.transparent).build();
    recyclerView.addItemDecoration(keyDecoration);
    // Both observers use getViewLifecycleOwner, so the subscriptions end when the view is
    // destroyed.
    observeLiveData();
    observeVipState();

    // Increments the stored counter every time the views are built, not only on cold start.
    launchCount = incrementLaunchCount();
    abTestHelper = new AbTestACHelper(hostActivity);
    getActivity().getLifecycle().addObserver(abTestHelper);
    // The helper is tied to the activity lifecycle, not the fragment's, and drives views in the
    // header and the full-line tips card.
    abTestHelper.bindViews(bannerHeaderView, rootView.findViewById(R.id.full_line_tips));
    // Must come after launchCount and abTestHelper are set, because refreshHeaderVisibility reads
    // launchCount and may call refreshVipAbTest.
    refreshHeaderVisibility();

    dualChanHelper = new DualChanUiHelper(hostActivity);
    getActivity().getLifecycle().addObserver(dualChanHelper);
    View dualChanView = rootView.findViewById(R.id.rl_dual_chan_display);
    dualChanHelper.bindView(dualChanView);
    dualChanHelper.refresh();
    loadingSwitcher = rootView.findViewById(R.id.empty_progressbar);
    loadingSwitcher.setView(createLoadingView(22));
    recyclerView.setRefreshProgressStyle(23);
    recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
    recyclerView.setOnRefreshListener(new PullRefreshListener() {
      @Override public void onPullRefresh() {
        // Source 2 marks a pull-to-refresh reload; a push-info refresh is forced at the same time.
        loadData(2);
        SPushUtils.startPushInfoForce(hostContext);
      }
    });
    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.foot_view_acc, null);
    applyGameText = footerView.findViewById(R.id.tv_apply_game);
    ViewGroup.MarginLayoutParams lp =
        new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    int marginHorizontal = DisplayUtils.dpToPxInt(16.0F);
    int marginBottom = DisplayUtils.dpToPxInt(96.0F);
    // 16 dp side margins and a 96 dp bottom margin keep the footer clear of whatever overlaps the
    // bottom of the list.
    lp.setMargins(marginHorizontal, 0, marginHorizontal, marginBottom);
    footerView.setLayoutParams(lp);
    // Must run before data loads so the scan prompt matches the current installed-apps permission.
    refreshScanState();
    ViewUtil.setOnclick(footerView, this, "addGame");
    headerAdapter.addFooterView(footerView);
    // The watch-ad entry is shown only when the stored "is_has_game_hw" flag is true; the flag
    // defaults to false.
    Boolean hasGame =
        SpUtils.getInstance2(hostContext, "sp_total_info").getBoolean("is_has_game_hw", false);
    int wadVis = hasGame ? View.VISIBLE : View.GONE;
    watchAdContainer.setVisibility(wadVis);
    bannerHeaderView.findViewById(R.id.watch_ad_container).setOnClickListener(this::onWatchAdClicked);
  }

  /**
   * Builds the loading spinner for the empty view, using the given indicator style and a grey
   * colour.
   */
  public final View createLoadingView(int indicatorId) {
    AVLoadingIndicatorView loadingView = (AVLoadingIndicatorView) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_indicator_view, null);
    loadingView.setIndicatorId(indicatorId);
    loadingView.setIndicatorColor(0xFF888888);
    return loadingView;
  }

  @Override public AcceleratePresenter createPresenter() {
    return new AcceleratePresenter(getContext(), this);
  }

  /**
   * A null or empty list shows the empty layout; any other list hides it before the adapter gets
   * the data.
   */
  @Override public void showAppList(ArrayList<GameInfo> list, boolean loadAd) {
    if (list == null || list.size() == 0) {
      emptyLayout.setVisibility(View.VISIBLE);
    } else {
      emptyLayout.setVisibility(View.GONE);
    }
    Boolean hasGame =
        SpUtils.getInstance2(hostContext, "sp_total_info").getBoolean("is_has_game_hw", false);
    int wadVis = hasGame ? View.VISIBLE : View.GONE;
    watchAdContainer.setVisibility(wadVis);
    adapter.setData(list);
    // Ends the pull-to-refresh animation and passes the item count now held by the adapter.
    recyclerView.refreshComplete(adapter.getData().size());
    // The in-list ad is requested only when loadAd is false.
    if (!loadAd) {
      loadInfoAd();
    }
  }

  @Override public void showBanners(List<BannerInfo> banners) {
    // Posted to the main thread because the presenter may call this from a worker thread.
    ThreadPool.mainThread(() -> {
      // Clearing bannerLoaded first lets setBannerList rebuild the carousel; without it the new
      // list would be ignored.
      bannerLoaded = false;
      this.banners = banners;
      setBannerList(filterLuckyDrawBanners(banners));
    });
  }

  /**
   * Stores the ad entry and the list it belongs to; the entry joins the carousel only after the ad
   * reports ACTION_AD_SHOW.
   */
  @Override public void showAdBanner(BannerInfo adBanner, List<BannerInfo> banners) {
    this.adBanner = adBanner;
    this.banners = banners;
    Logger.d(TAG, "checkedAdBanner");
    loadBannerAd();
  }

  /**
   * Returns without doing anything when there is no ad entry or no activity. When ads are not
   * allowed for slot 3 at the current VIP state, the ad entry is removed from the carousel.
   */
  public void loadBannerAd(){
    FragmentActivity activity = getActivity();
    if(adBanner == null || activity == null){
      return;
    }
    Boolean isVip = VipManager.Companion.getInstance(activity).isVip();
    if(!BannerAdManager.Companion.canShowAd(hostContext, 3, isVip)){
      removeBannerAd();
      return;
    }
    // The current manager is kept as pending so its ad stays until the new one succeeds;
    // onBannerAdLoaded then destroys it or restores it.
    pendingBannerAdManager = bannerAdManager;
    Logger.d(TAG, "loadBannerAd:" + pendingBannerAdManager);
    long loadAdTimestamp = System.currentTimeMillis();
    bannerAdManager = new BannerAdManager();
    bannerAdManager.loadAdNew(activity, this::onBannerAdLoaded,
        new CallBackForAdAction() {
          @Override public void onHandle(int action, Map<String, Object> map) {
            long loadAdCost = System.currentTimeMillis() - loadAdTimestamp;
            Logger.d(TAG, "action = " + action + ", onAdHandle: map = " + map + ", loadAdCost=" + loadAdCost);
            if (action == AvdSplashCallBackImp.ACTION_AD_SHOW &&
                map != null && map.containsKey("ad_view")) {
              bannerAdView = (View) map.get("ad_view");
              if (bannerAdView != null) {
                String adPlat = map.get("adPlat").toString();
                String adId = map.get("adId").toString();
                String tag = map.get("tag").toString();
                Logger.d(TAG, String.format("信息流-平台%s, Id:%s, tag:%s}",
                    adPlat, adId, tag));
                if (DataInfo.isShowAdDebugInfo()) {
                  ToastUtil.showToast(hostContext,
                      "信息流-平台:" + adPlat + ", Id:" + adId + ", tag:" + tag + ", ty:" +
                          bannerAdManager.getStrategyType() + ", price:" + bannerAdManager
                          .getBestParallelAdBean()
                          .getPrice());
                }
                // Inserting the ad entry rebuilds the carousel, and bindBannerView then places
                // bannerAdView into the ad page.
                addBannerAd();
              }
            }
          }

          @Override public void onAdDismiss(int dismissType) {
            Logger.d(TAG, "dismissType = " + dismissType);
          }

          @Override public void onRemember() {
          }
        });
  }

  /**
   * Requests the native ad shown inside the game list, gated by AB group AU=1, the adapter's
   * canShowAd, an attached context and the slot-5 ad rule.
   */
  public final void loadInfoAd() {
    if (!AbUtil.isAbEffective("AU", 1)) {
      return;
    }
    if (adapter == null || !adapter.canShowAd() || getContext() == null) {
      return;
    }
    boolean isVip = VipManager.Companion.getInstance(requireContext()).isVip();
    if (!BannerAdManager.Companion.canShowAd(hostContext, 5, isVip)) {
      // When ads are not allowed, any existing ad item is removed so a VIP user does not keep
      // seeing a stale ad.
      adapter.removeAdItem();
      Logger.d(TAG, "removeInfoAd-1");
      return;
    }
    Logger.d(TAG, "loadInfoAd");
    long loadAdTimestamp = System.currentTimeMillis();
    // The previous manager is destroyed before being replaced, so only one info-ad request is
    // active at a time.
    if (infoAdManager != null) {
      infoAdManager.destory();
    }
    infoAdManager = new BannerAdManager();
    infoAdManager.loadBannerIcon(requireActivity(), this::onInfoAdLoaded,
        new CallBackForAdAction() {
      @Override public void onHandle(int action, Map<String, Object> map) {
        long loadAdCost = System.currentTimeMillis() - loadAdTimestamp;
        Logger.d(TAG, "Info action = " + action + ", onAdHandle: map = " + map + ", loadAdCost=" + loadAdCost);
        if (action == AvdSplashCallBackImp.ACTION_AD_SHOW &&
            map != null && map.containsKey("ad_view")) {
          View adView = (View) map.get("ad_view");
          if (adView != null) {
            String adPlat = map.get("adPlat").toString();
            String adId = map.get("adId").toString();
            String tag = map.get("tag").toString();
            Logger.d(TAG, String.format("Info信息流-平台%s, Id:%s, tag:%s}",
                adPlat, adId, tag));
            if (DataInfo.isShowAdDebugInfo()) {
              ToastUtil.showToast(hostContext,
                  "Info信息流-平台:" + adPlat + ", Id:" + adId + ", tag:" + tag + ", ty:" +
                      infoAdManager.getStrategyType() + ", price:" + infoAdManager
                      .getBestParallelAdBean()
                      .getPrice());
            }
            // The adapter owns placement of the ad view inside the list.
            adapter.setAdView(adView);
          }
        }
      }

      @Override public void onAdDismiss(int dismissType) {
        Logger.d(TAG, "dismissType = " + dismissType);
      }

      @Override public void onRemember() {
      }
    });
  }

  /**
   * The flag is cleared before reloading, so a second call from onResume or onPageChanged within
   * the same cycle does nothing.
   */
  public void refreshBannerAdIfNeeded() {
    if (!needRefreshBannerAd) {
      return;
    }
    needRefreshBannerAd = false;
    loadBannerAd();
    // The info ad starts 200 ms after the banner ad instead of at the same moment.
    ThreadPool.mainThreadDelayed(this::loadInfoAd, 200L);
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 15678 is the request code used in onPermissionDialogConfirm; results with other codes or an
    // empty array are ignored.
    if (requestCode == 15678 && grantResults.length > 0) {
      // Granted only if every entry is granted; a single denial makes the whole result a refusal.
      boolean granted = true;
      for (int i = 0; i < grantResults.length; i++) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          granted = false;
        }
      }
      boolean shouldShowRequestPermissionRationale =
          ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "com.android.permission.GET_INSTALLED_APPS");
      Logger.d("AccelerateFragment", "onRequestPermissionsResult: REQUEST_GET_INSTALLED_APPS granted=" + granted + ", rationale=" + shouldShowRequestPermissionRationale);
      // The refusal flag is written as the opposite of granted, so a later grant clears it;
      // hasGamePermission reads it.
      SpUtils.getInstance(hostContext, "sp_config")
          .putBoolean("SP_KEY_GET_INSTALLED_APPS_PERMISSION_HAS_REFUSED", !granted);
      if (granted) {
        refreshScanState();
        loadData(4);
      } else {
        // When denied and Android no longer offers a rationale, the system dialog will not be
        // shown again, so the app details settings page is opened instead.
        if (!granted && !shouldShowRequestPermissionRationale) {
          try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
          } catch (Exception ex) {
            Logger.e("startActivity Settings/ex:" + ex);
          }
        }
      }
    }
  }

  /**
   * Caches the context and activity for initViews and the callbacks that use them.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    this.hostContext = context;
    hostActivity = getActivity();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The empty layout starts visible until showAppList gets a non-empty list.
    emptyLayout.setVisibility(View.VISIBLE);
    presenter.loadBannersAsync(getContext());
    IntentFilter filter = new IntentFilter();
    filter.addAction(ActionHelper.prefixedAction(hostContext, ".act.vpn.app"));
    filter.addAction(ActionHelper.prefixedAction(hostContext, ".act.installed"));
    filter.addAction(ActionHelper.prefixedAction(hostContext, ".act.uninstalled"));
    filter.addAction("broadcast_action_login");
    filter.addAction("broadcast_action_logout");
    filter.addAction(getContext().getPackageName() + "action_ab_info_change");
    // The receiver is registered here and unregistered in onDestroy, not in onDestroyView.
    getContext().registerReceiver(actionReceiver, filter);
    // Push availability changes toggle a push-related word on each list item.
    NotificationPermissionTask.permissionLiveData.observe(
            getViewLifecycleOwner(), this::onNotificationPermissionChanged);
  }

  private void onNotificationPermissionChanged(Boolean pushAvailable) {
    adapter.updatePushWordVisibility(pushAvailable);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    Logger.d(TAG, "onDestroy()");
    getContext().unregisterReceiver(actionReceiver);
    // With a declared presenter type, this check only rules out a null presenter.
    if (presenter instanceof AcceleratePresenter) {
      presenter.unregisterPrefListener();
    }
    adapter.refreshAllItems();
    // The current and the pending banner manager and the info ad manager are destroyed here.
    if (bannerAdManager != null) {
      bannerAdManager.destory();
    }
    if (pendingBannerAdManager != null) {
      pendingBannerAdManager.destory();
    }
    if (infoAdManager != null) {
      infoAdManager.destory();
    }
  }

  @Override public void onPause() {
    super.onPause();
    searchBar.pause();
    GameInfoProgressView.Companion.setAccelerating(false);
    // When the main-banner switch is off, the ads are flagged for reload on every pause; when it
    // is on, only onStop flags them.
    if (!AdAutoPubCntUtil.checkMainBannerSwitch(hostContext)) {
      Logger.d(TAG, "onPause, reset needRefreshBannerAd");
      needRefreshBannerAd = true;
    }
  }

  @Override public void onStop() {
    super.onStop();
    if (AdAutoPubCntUtil.checkMainBannerSwitch(hostContext)) {
      Logger.d(TAG, "onStop, reset needRefreshBannerAd");
      needRefreshBannerAd = true;
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Trace: on the first resume with needRefreshOnResume set, the else branch runs and the flag
    // stays set, so the reload happens on the second resume.
    if (!firstResume && needRefreshOnResume) {
      needRefreshOnResume = false;
      loadData(3);
    } else {
      firstResume = false;
    }
    // Clearing needRefreshBannerAd here makes the refreshBannerAdIfNeeded call below do nothing
    // for this resume.
    if (resetBannerOnResume) {
      resetBannerOnResume = false;
      needRefreshBannerAd = false;
    }
    refreshBannerAdIfNeeded();
    searchBar.resume();
    VipUtilsKt.showExpiringDialog(hostActivity);
    VipUtilsKt.checkPreVip(hostActivity);
    AppAttributionHelper.Companion.showPreVipDialog(hostActivity);
    GameReturnTracker returnTracker = GameReturnTracker.INSTANCE;
    // On return from a game launched from this page, the session is closed and its end event
    // reported, if the tracker returns data.
    if (returnTracker.isBackFromGame(AccelerateFragment.class)) {
      new InviteToGroupDialog(requireActivity()).fetchGameOperation(returnTracker.getCurrentPkg());
      BiBaseBean data = GameSessionTracker.INSTANCE.endGameSession(hostContext, "加速页");
      if (data != null) {
        BiReporter.reportEndGame(data.toMap());
      }
    }
  }

  /**
   * Handles app-scoped broadcasts; the prefixed actions are built with the same helper used to
   * register them.
   */
  public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent == null) return;
      Logger.d(TAG, "receive broadcast action: " + intent.getAction());
      if (ActionHelper.prefixedAction(hostContext, ".act.vpn.app").equals(intent.getAction())) {
        // Acceleration state changed, so the header areas are re-evaluated; this does nothing once
        // headerShown is latched.
        refreshHeaderVisibility();
      } else if (ActionHelper.prefixedAction(hostContext, ".act.installed").equals(intent.getAction())
          || ActionHelper.prefixedAction(hostContext, ".act.uninstalled").equals(intent.getAction())) {
        // Install and uninstall both reload with source 3, the same source onResume uses.
        loadData(3);
      } else if (TextUtils.equals("broadcast_action_login", intent.getAction())
          || TextUtils.equals("broadcast_action_logout", intent.getAction())) {
        boolean isLogout = TextUtils.equals("broadcast_action_logout", intent.getAction());
        if (presenter != null) {
          // Login and logout both reset the proxy settings; only logout stops the service, and
          // only when some game is accelerating.
          presenter.updateRealNameState(true);
        }
        ProxySettings.reset();
        if (isLogout && !AccelerationManager.CoreInstance.getAcceleratingGames().isEmpty()) {
          AccelerationManager.CoreInstance.stopService();
        }
        SpUtils spSdkConfig = SpUtils.getInstance(context, "sp_total_info");
        boolean verifiedRealName = spSdkConfig.getBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", false);
        boolean devRealName = spSdkConfig.getBoolean("SP_KEY_DEV_REAL_NAME_STATE", false);
        // Status written: neither real-name flag set gives the not-verified value; login with a
        // stored age under 18 gives the minor value; logout with a flag set gives the adult value;
        // login with age 18 or more writes nothing.
        if (!verifiedRealName && !devRealName) {
          SpUtils.getInstance(context, "sp_config").commitString("sp_key_real_name_auth_status", "未实名");
        } else if (TextUtils.equals("broadcast_action_login", intent.getAction())){
          int age = spSdkConfig.getInt("SP_KEY_ACCOUNT_REAL_NAME_AGE", 0);
          if (age < 18) {
            SpUtils.getInstance(context, "sp_config").commitString("sp_key_real_name_auth_status", "未成年人");
          }
        } else {
          SpUtils.getInstance(context, "sp_config").commitString("sp_key_real_name_auth_status", "成年人");
        }
      } else if (TextUtils.equals(intent.getAction(), context.getPackageName() + "action_ab_info_change")) {
        // Ignored until initViews has created the dual-channel helper.
        if (dualChanHelper != null) {
          dualChanHelper.refreshState(true);
          refreshHeaderVisibility();
          refreshScanState();
          if (pendingAbInfoLoad) {
            pendingAbInfoLoad = false;
            loadData(4);
          }
        }
      }
    }
  };

  @Override public void singleClick(View v) {
    super.singleClick(v);
    // The tag is the name given to ViewUtil.setOnclick, so the case labels must match those names
    // exactly.
    String tag = (String) v.getTag(ViewUtil.getKeyOnClick());
    switch (tag) {
      case "refresh":
        // Ignores taps while a load is in progress or the network is down, so repeated taps on the
        // empty view do not queue reloads.
        if (loading) {
          return;
        }
        if (ConnectionChecker.isNetworkAvailable(hostContext)) {
          // force=true shows the permission dialog even after an earlier refusal; source 4 is used
          // for user-driven reloads.
          if (presenter != null && hasGamePermission(hostContext, true)) {
            loadData(4);
          }
        }
        break;
      case "vivoPermission":
        CommonWebActivity.startWithUrl(hostContext, CommonWebActivity.URL_VIVO_GUIDE);
        break;
      case "addGame":
        //申请加速
        if (!hasGamePermission(getContext(), true)) {
          return;
        }
        if (getActivity() != null) {
          Intent intent = new Intent(getActivity(), ApplyForAccelerateActivity.class);
          getActivity().startActivity(intent);
        }
        GameEventReporter.getInstance(hostContext).reportEvent24000();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_type", "主页");
        params.put("button_name", "加速页申请加速按钮");
        params.put("button_function", "跳转申请加速页");
        BiReporter.reportClickEvent(params);
        break;
      default:
        break;
    }
  }

  /** Records whether the accelerate tab is the one shown (MainFragment sets it on each change). */
  public void setPageSelected(boolean selected) {
    pageSelected = selected;
  }

  /**
   * Any page change forces both ads to reload at once.
   */
  @Override public void onPageChanged(String page) {
    Logger.d(TAG, "onPageSelected, reset needRefreshBannerAd");
    needRefreshBannerAd = true;
    refreshBannerAdIfNeeded();
  }

  /**
   * source tags the caller: 2 pull-to-refresh, 3 resume or package change, 4 permission or manual
   * retry. Nothing happens while the presenter is null.
   */
  public final void loadData(int source) {
    if (presenter != null) {
      Logger.d(TAG, "loadData: " + source);
      presenter.reload(source);
    }
  }

  /**
   * Reads, increments and stores the counter; a stored 4 becomes 5 and 5 is returned. A missing
   * key counts as 0, so the first call returns 1.
   */
  public final int incrementLaunchCount() {
    SpUtils launchInfo = SpUtils.getInstance2(hostContext, "sp_launch_info");
    int count = launchInfo.getInt("SP_KEY_LAUNCH_TIME", 0) + 1;
    launchInfo.putInt("SP_KEY_LAUNCH_TIME", count);
    return count;
  }

  public final void refreshHeaderVisibility() {
    // Once the cache branch has latched headerShown, later broadcasts and calls leave the header
    // as it is.
    if (headerShown) {
      return;
    }
    boolean hasAppCache =
        GameInfoUtil.hasNodeCache(hostContext);
    boolean ab = AbUtil.isAbEffective("AV", 1)
        || AbUtil.isAbEffective("AV", 2);
    // For launches 1 to 5 in AV group 1 or 2 the prop area is shown and the tip count set, without
    // latching, so later launches fall through to the cache check.
    if (launchCount <= 5 && ab) {
      propContentContainer.setVisibility(View.VISIBLE);
      DownloadTipsState.setTipCount(1);
    } else if (hasAppCache) {
      propContentContainer.setVisibility(View.VISIBLE);
      refreshVipAbTest();
      headerShown = true;
    } else {
      propContentContainer.setVisibility(View.GONE);
    }
    Boolean hasGame = SpUtils.getInstance2(hostContext, "sp_total_info")
        .getBoolean("is_has_game_hw", false);
    // Java precedence groups this as (AX=2 and no node cache) or no game. Trace: without a stored
    // game the entry is hidden; with a game it is hidden only in group AX=2 without a node cache.
    if (AbUtil.isAbEffective("AX", 2) &&
        !GameInfoUtil.hasNodeCache(hostContext) || !hasGame) {
      watchAdContainer.setVisibility(View.GONE);
    } else if (watchAdContainer.getVisibility() != View.VISIBLE) {
      watchAdContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns the installed-apps check with no dialog or side effects.
   */
  @Override public boolean isLoggedIn(Context context) {
    Logger.d(TAG, "checkPermission()");
    return hasInstalledAppsPermission();
  }

  /**
   * Returns true only when the installed-apps permission is not needed and the device check
   * passes, and then closes any open dialog. Otherwise it shows the dialog and returns false, or
   * returns false silently after an earlier refusal when not forced and AV is off.
   */
  @Override public boolean hasGamePermission(Context context, boolean force) {
    if (context == null) {
      return false;
    }
    Runnable action;
    boolean granted;
    if (!PermissionDialogHelper.needsInstalledAppsPermission(hostContext)
        && AppInfoUtils.shouldShowVivoPermissionDialog(context)) {
      action = this::dismissPermissionDialog;
      Logger.d(TAG, "getInstalledAppsPermission granted");
      granted = true;
    } else {
      SpUtils spConfig = SpUtils.getInstance(hostContext, "sp_config");
      boolean hasRefused = spConfig.getBoolean("SP_KEY_GET_INSTALLED_APPS_PERMISSION_HAS_REFUSED", false);
      if (hasRefused && !force && !AbUtil.isAvEnabled()) {
        return false;
      }
      action = this::showPermissionDialog;
      granted = false;
    }
    // Dialog work must run on the main thread, so it is posted when called from elsewhere; the
    // return value does not wait for the user's choice.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      action.run();
    } else {
      ThreadPool.mainThread(action);
    }
    return granted;
  }

  /**
   * Same condition as the granted branch of hasGamePermission, without touching the dialog.
   */
  public final boolean hasInstalledAppsPermission() {
    return !PermissionDialogHelper.needsInstalledAppsPermission(hostContext)
        && AppInfoUtils.shouldShowVivoPermissionDialog(hostContext);
  }

  private void showPermissionDialog() {
    if (getContext() == null) {
      return;
    }
    (permissionDialog = new ConfirmDialog(getChildFragmentManager()))
        .setConfirmText(getResources().getString(R.string.enabled))
        .setMessage(getResources().getString(R.string.get_installed_apps_permission_rationale))
        .setOnCancelListener(this::onPermissionDialogCancel)
        .setOnConfirmListener(this::onPermissionDialogConfirm)
        .setOnDismissListener(this::onPermissionDialogDismiss)
        .showDialog();
  }

  private void dismissPermissionDialog() {
    // Only a visible dialog is dismissed; the field is also cleared by the dialog's own dismiss,
    // confirm and cancel callbacks.
    if (permissionDialog != null && permissionDialog.isVisible()) {
      permissionDialog.dismiss();
      permissionDialog = null;
    }
  }

  private Unit onPermissionDialogDismiss(ConfirmDialog dialog) {
    permissionDialog = null;
    return null;
  }

  private Unit onPermissionDialogConfirm(ConfirmDialog dialog) {
    // Records that the user accepted the rationale, before the system request is made.
    SpUtils.getInstance(hostContext, "sp_config")
        .putBoolean("SP_KEY_VIVO_CHANNEL_SHOW_PERMISSION_DIALOG", true);
    try {
      if (PermissionDialogHelper.needsInstalledAppsPermission(hostContext)) {
        // Uses the same request code that onRequestPermissionsResult checks; if the permission is
        // no longer needed, the data is reloaded directly.
        requestPermissions(new String[] { "com.android.permission.GET_INSTALLED_APPS" }, 15678);
      } else {
        refreshScanState();
        loadData(4);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    dialog.dismiss();
    permissionDialog = null;
    return null;
  }

  private Unit onPermissionDialogCancel(ConfirmDialog dialog) {
    dialog.dismiss();
    permissionDialog = null;
    SpUtils.getInstance(hostContext, "sp_config")
        .putBoolean("SP_KEY_GET_INSTALLED_APPS_PERMISSION_HAS_REFUSED", true);
    return null;
  }

  public final void updateEmptyState() {
    boolean available = ConnectionChecker.isNetworkAvailable(hostContext);
    // Resets the click tag to "refresh" each time, so an earlier guide tag does not stick after
    // the state changes.
    ViewUtil.setOnclick(emptyLayout, this, "refresh");
    // With the permission available, the text is chosen in this order: offline message,
    // device-specific guide (its own tag), then plain empty text. Without the permission, a prompt
    // to grant it is shown.
    if (!PermissionDialogHelper.needsInstalledAppsPermission(hostContext)
            && AppInfoUtils.shouldShowVivoPermissionDialog(hostContext)) {
      if (!available) {
        emptyText.setText(R.string.prompt_net_error_empty);
      } else if (DeviceUtils.INSTANCE.isVivoPhone()
              && !PermissionDialogHelper.hasManyInstalledApps(hostContext)) {
        emptyText.setText(R.string.prompt_click_to_get_vivo_permission);
        ViewUtil.setOnclick(emptyLayout, this, "vivoPermission");
      } else {
        emptyText.setText(R.string.prompt_acc_empty);
      }
    } else {
      emptyText.setText(R.string.prompt_click_to_get_acc_game_permission);
    }
  }

  @Override public void showMessage(int visibility) {
    // A positive value means loading has finished: loading is cleared and the empty text
    // recomputed. Zero or negative means loading has started.
    if (visibility > 0) {
      loading = false;
      updateEmptyState();
      loadingSwitcher.setVisibility(View.GONE);
    } else {
      loading = true;
      loadingSwitcher.setVisibility(View.VISIBLE);
      emptyText.setText(R.string.prompt_searching);
    }
  }

  /**
   * With exactly one banner and not all exposed, schedules the tick that reports banner 0 after 3
   * s.
   */
  public void setAutoScrollEnabled(boolean autoScrollEnabled) {
    bannerAutoScroll = autoScrollEnabled;
    if (autoScrollEnabled && banners.size() == 1 && headerAdapter != null && !allBannersExposed) {
      ThreadPool.mainThreadDelayed(autoScrollRunnable, 3000L);
    }
  }

  /**
   * Reports the banner the user has just moved away from and then records newPendingIndex. Trace
   * with 3 banners: pending 0, page 1 selected → index 0 reported as order 1, exposed {0}, pending
   * 1.
   */
  public final void trackBannerExposure(int newPendingIndex) {
    if (bannerAutoScroll && !banners.isEmpty() && !allBannersExposed
        && TextUtils.equals("加速页", BiReporter.getCurrentPage())) {
      if (pendingBannerIndex != -1 && !exposedBannerIndexes.contains(pendingBannerIndex)) {
        // An out-of-range pending index reports nothing and leaves pendingBannerIndex unchanged.
        if (pendingBannerIndex >= 0 && pendingBannerIndex < banners.size()) {
          BannerInfo bannerInfo = banners.get(pendingBannerIndex);
          HashMap<String, String> params = new HashMap<>();
          params.put("current_page", "加速页");
          params.put("content_type", "网页链接");
          params.put("expose_banner_order", "" + (pendingBannerIndex + 1));
          params.put("link_address", bannerInfo.redirect);
          params.put("link_mapping_name", bannerInfo.title);
          params.put("expose_banner_area", "banner");
          if (bannerInfo.redirect_type == BannerInfo.OUTER_BROWSER) {
            params.put("link_open_way", "外部浏览器");
          } else if (bannerInfo.redirect_type == BannerInfo.WX_MINI_PROGRAM) {
            params.put("content_type", "导流微信小程序");
            params.put("link_open_way", "微信小程序");
          } else {
            params.put("link_open_way", "内置浏览器");
          }
          BiReporter.reportContentExposure(params);
          exposedBannerIndexes.add(pendingBannerIndex);
          // Trace with a single banner: banner 0 is reported, the set size 1 equals the list size
          // 1, so reporting stops for this list.
          allBannersExposed = exposedBannerIndexes.size() == banners.size();
          pendingBannerIndex = newPendingIndex;
        }
        return;
      }
      // An already reported or unset pending index is simply replaced by the new one.
      pendingBannerIndex = newPendingIndex;
    }
  }

  /**
   * Builds the carousel once per showBanners call; list is the filtered copy, while banners keeps
   * the full list.
   */
  public final void setBannerList(List<BannerInfo> list) {
    if (bannerLoaded || headerAdapter == null) {
      return;
    }
    DisplayMetrics dm = new DisplayMetrics();
    if (getActivity() == null) return;
    // getRealMetrics gives the full display width, including areas normal metrics may leave out,
    // for the banner size.
    getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
    final int screenWidth = dm.widthPixels;
    bannerView = bannerHeaderView.findViewById(R.id.acc_banner);
    resizeBanner(screenWidth);
    if (headerAdapter != null) {
      headerAdapter.notifyDataSetChanged();
      bannerView.setBannerData(R.layout.layout_banner_item, list);
      // An empty list hides the carousel and returns before bannerLoaded is set, so a later call
      // can still build it.
      if (list.isEmpty()) {
        bannerView.setVisibility(View.GONE);
        return;
      }
      bannerView.setVisibility(View.VISIBLE);
      // With one page no page change will fire, so the pending index is seeded and the tick
      // scheduled to report it.
      if (list.size() == 1) {
        pendingBannerIndex = 0;
        ThreadPool.mainThreadDelayed(autoScrollRunnable, 3000L);
      }
      bannerView.loadImage(this::bindBannerItem);
      bannerView.setOnItemClickListener(this::onBannerItemClick);
      ViewPager.OnPageChangeListener newPageListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        }

        @Override public void onPageScrollStateChanged(int state) {
        }

        @Override public void onPageSelected(int position) {
          trackBannerExposure(position);
        }
      };
      bannerView.setOnPageChangeListener(
          newPageListener);
    }
    bannerLoaded = true;
  }

  /**
   * Banner width is the screen width minus 32 dp; height is width/18, truncated, times 5. Example:
   * 1080 px at density 3 gives 1080 − 96 = 984 wide and (984/18 = 54) × 5 = 270 high.
   */
  public final void resizeBanner(int screenWidth) {
    int bannerWidth = (int) (screenWidth - DisplayUtils.dpToPx(32.0F));
    bannerView.getLayoutParams().width = bannerWidth;
    bannerView.getLayoutParams().height = (int) (bannerWidth / 18.0F) * 5;
  }

  /**
   * Adapter from the carousel's untyped callback to bindBannerView.
   */
  private void bindBannerItem(XBanner banner, Object model, View itemView, int position) {
    bindBannerView(banner, (BannerInfo) model, itemView, position);
  }

  private void onBannerItemClick(XBanner banner, Object model, View view, int position) {
    BannerInfo bannerInfo = (BannerInfo) model;
    Intent intent = null;
    String url = bannerInfo.redirect;
    int redirectType = bannerInfo.redirect_type;
    // An empty redirect is ignored except for VIP purchase, which needs no URL.
    if (TextUtils.isEmpty(url) && redirectType != BannerInfo.VIP_PURCHASE) {
      return;
    }
    if (redirectType == BannerInfo.INNER_WEBVIEW) {
      intent = new Intent(hostContext, CommonWebActivity.class);
      intent.putExtra("src", 3);
      intent.putExtra("url", url);
    } else if (redirectType == BannerInfo.OUTER_BROWSER) {
      intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      Uri uri = Uri.parse(url);
      intent.setData(uri);
    } else if (redirectType == BannerInfo.WX_MINI_PROGRAM) {
      AssistantHelp assistantHelp = AssistantHelp.INSTANCE;
      assistantHelp.jumpByKey(getActivity(), url, null);
    } else if (redirectType == BannerInfo.GAME_DETAIL) {
      // For game-detail banners the redirect is used as the key into the game cache.
      GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(getActivity(), url);
      intent = new Intent(getActivity(), GameDetailsActivity.class);
      intent.putExtra(GameDetailsActivity.companionPkgKey(), gameInfo.packageName);
      intent.putExtra(GameDetailsActivity.companionBtnStatusKey(), gameInfo.getButtonStatus());
    } else if (redirectType == BannerInfo.VIP_PURCHASE) {
      VipUtilsKt.openVipPurchase(hostContext);
    }
    GameEventReporter.getInstance(hostContext).reportBannerClick(bannerInfo.id);
    // Mini-program and VIP branches start their own screens and leave intent null; only the web
    // and game-detail branches start one here.
    if (intent != null) {
      hostContext.startActivity(intent);
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("content_type", "网页链接");
    params.put("expose_banner_order", "" + (position + 1));
    params.put("link_address", url);
    params.put("link_mapping_name", bannerInfo.title);
    params.put("expose_banner_area", "banner");
    // Fills content type and open method from the redirect type; any type not listed falls back to
    // the in-app browser value.
    if (redirectType == BannerInfo.OUTER_BROWSER) {
      params.put("link_open_way", "外部浏览器");
    } else if (redirectType == BannerInfo.WX_MINI_PROGRAM) {
      params.put("content_type", "导流微信小程序");
      params.put("link_open_way", "微信小程序");
    } else if (redirectType == BannerInfo.GAME_DETAIL) {
      params.put("content_type", "游戏详情页");
      params.put("link_open_way", "Activity");
    } else if (redirectType == BannerInfo.VIP_PURCHASE) {
      params.put("content_type", "线路升级页");
      params.put("link_open_way", "Activity");
    } else {
      params.put("link_open_way", "内置浏览器");
    }
    BiReporter.reportContentClick(params);
    HashMap<String, String> eventParams = new HashMap<>();
    eventParams.put("page_type", "主页");
    eventParams.put("expose_banner_area", "banner");
    eventParams.put("button_name", "加速页banner点击");
    eventParams.put("button_function", "跳转banner链接");
    BiReporter.reportClickEvent(eventParams);
  }

  public final void bindBannerView(XBanner banner, BannerInfo bannerInfo, View view,
      int position) {
    View contentContainer = view.findViewById(com.qq.e.R.id.ad_container);
    View closeAdLayout = view.findViewById(R.id.close_container);
    ImageView bannerImg = view.findViewById(R.id.banner_item_iv);
    View loadingView = view.findViewById(R.id.tv_launch_ad_loading);
    FrameLayout adContainer = view.findViewById(R.id.ad_view_container);
    // Ad pages show the ad container and hide the image; until bannerAdView exists a loading label
    // is shown in its place.
    if (bannerInfo.isAd()) {
      contentContainer.setVisibility(View.VISIBLE);
      closeAdLayout.setVisibility(View.GONE);
      bannerImg.setVisibility(View.GONE);
      if (bannerAdView != null) {
        attachAdView(bannerAdView, adContainer);
        loadingView.setVisibility(View.GONE);
      } else {
        loadingView.setVisibility(View.VISIBLE);
      }
      // Cancel only reveals the close layout; the close button inside it removes the ad and the
      // buy button opens VIP purchase.
      view.findViewById(R.id.btn_cancel).setOnClickListener(v -> showView(closeAdLayout, v));
      view.findViewById(R.id.banner_close_ad).setOnClickListener(this::closeBannerAd);
      view.findViewById(R.id.buy_vip).setOnClickListener(this::onBuyVipClicked);
    } else {
      contentContainer.setVisibility(View.GONE);
      bannerImg.setVisibility(View.VISIBLE);
      // Image pages load through Glide with the same drawable as placeholder and error; an empty
      // URL leaves the image as it is.
      if (!TextUtils.isEmpty(bannerInfo.img)) {
        Glide.with(hostContext).load(bannerInfo.img)
            .placeholder(R.drawable.acc_empty)
            .error(R.drawable.acc_empty)
            .into(bannerImg);
      }
    }
  }

  /**
   * A view can have only one parent, so the ad view is detached from its old parent before being
   * added. If it is already inside adContainer nothing happens.
   */
  public final void attachAdView(View bannerAdView, FrameLayout adContainer) {
    ViewParent parent = bannerAdView.getParent();
    if (adContainer == parent) return;
    if (parent instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) parent;
      // Removes every child of the old parent, not only the ad view.
      viewGroup.removeAllViews();
    }
    adContainer.addView(bannerAdView);
  }

  private void closeBannerAd(View view) {
    // Removal must run before adBanner is cleared, because removeBannerAd finds the entry through
    // that field.
    removeBannerAd();
    adBanner = null;
    if (bannerAdManager != null) {
      bannerAdManager.closeAd();
    }
  }

  /**
   * Works on a copy and rebuilds the carousel only when the ad entry was really in the list;
   * otherwise nothing is redrawn.
   */
  public final void removeBannerAd() {
    if (banners == null) {
      return;
    }
    List<BannerInfo> localBanners = new ArrayList<>(banners);
    int size = localBanners.size();
    localBanners.remove(adBanner);
    if (size != localBanners.size()) {
      showBanners(localBanners);
    }
    Logger.d(TAG, "removeBannerAd");
  }

  /**
   * Finds the ad entry by identity; if absent, inserts it at adBanner.position in a copy. Example:
   * [A, B] with position 1 becomes [A, ad, B]. The position must lie between 0 and the list size.
   */
  public final void addBannerAd() {
    if (banners == null) {
      return;
    }
    Boolean hasAdBanner = Boolean.FALSE;
    for (BannerInfo bannerInfo : banners) {
      if (bannerInfo == adBanner) {
        hasAdBanner = Boolean.TRUE;
        break;
      }
    }
    if (!hasAdBanner) {
      List<BannerInfo> localBanners = new ArrayList<>(banners);
      localBanners.add(adBanner.position, adBanner);
      showBanners(localBanners);
    }
    Logger.d(TAG, "addBannerAd: hasAdBanner=" + hasAdBanner);
  }

  public static void showView(View layout, View child) {
    layout.setVisibility(View.VISIBLE);
  }

  private void onScanClicked(View view) {
    // force=true so the scan button shows the dialog even after an earlier refusal.
    hasGamePermission(hostContext, true);
    HashMap<String, String> params = new HashMap<>();
    params.put("page_type", "主页");
    params.put("button_name", "扫描按钮");
    params.put("button_function", "扫描本机更多游戏");
    BiReporter.reportClickEvent(params);
  }

  private void onBuyVipClicked(View view) {
    VipUtilsKt.openVipPurchase(requireActivity());
    HashMap<String, String> params = new HashMap<>();
    params.put("page_type", "主页");
    params.put("button_name", "加速页_开通会员按钮");
    params.put("button_function", "进入线路升级页");
    BiReporter.reportClickEvent(params);
  }

  private void onWatchAdClicked(View view) {
    AccelerateDurationActivity.launchFrom(hostContext, "");
    HashMap<String, String> params = new HashMap<>();
    params.put("page_type", "主页");
    params.put("button_name", "加速页_游戏加速时长按钮");
    params.put("button_function", "进入游戏加速时长页");
    BiReporter.reportClickEvent(params);
  }

  /**
   * A loaded ad replaces the old one, so the pending manager is destroyed. A failure removes the
   * ad entry, destroys the new manager and falls back to the previous one, which may be null.
   */
  private void onBannerAdLoaded(NativeAvd nativeAvd) {
    if (nativeAvd != null) {
      if (pendingBannerAdManager != null) {
        pendingBannerAdManager.destory();
        pendingBannerAdManager = null;
      }
      try {
        bannerAdManager.showAd();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      removeBannerAd();
      if (bannerAdManager != pendingBannerAdManager) {
        bannerAdManager.destory();
      }
      bannerAdManager = pendingBannerAdManager;
    }
  }

  /**
   * A failed load removes the ad item from the list and releases the manager.
   */
  private void onInfoAdLoaded(NativeAvd nativeAvd) {
    if (nativeAvd != null) {
      try {
        infoAdManager.showAd();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      adapter.removeAdItem();
      infoAdManager.destory();
      Logger.d(TAG, "removeInfoAd-2");
    }
  }

  /**
   * A single shared instance, so every delayed post schedules the same runnable.
   */
  public Runnable autoScrollRunnable = AccelerateFragment.this::onAutoScrollTick;

  private void onAutoScrollTick() {
    trackBannerExposure(0);
  }

  /**
   * Always returns a new list, empty for null or empty input. When there is no activity or the
   * "banner" entry is hidden, mini-program banners whose redirect is "banner" are dropped.
   * Example: 4 banners with one such entry give 3.
   */
  public final List<BannerInfo> filterLuckyDrawBanners(List<BannerInfo> bannerInfos) {
    List<BannerInfo> clearLuckyDrawList = new ArrayList<>();
    if (bannerInfos != null && !bannerInfos.isEmpty()) {
      Logger.d(TAG, "checkLuckyDrawBanner(), origin list size=" + bannerInfos.size());
      if (getActivity() == null
          || !SiYuEntryManager.Companion.getOrCreate(getActivity()).isEntryVisible("banner")) {
        for (BannerInfo bannerInfo : bannerInfos) {
          if (!(bannerInfo.redirect_type == BannerInfo.WX_MINI_PROGRAM &&
              "banner".equals(bannerInfo.redirect))) {
            clearLuckyDrawList.add(bannerInfo);
          }
        }
      } else {
        Logger.d(TAG, "checkLuckyDrawBanner(), LuckyDrawOpened");
        clearLuckyDrawList.addAll(bannerInfos);
      }
      Logger.d(TAG, "checkLuckyDrawBanner(), show list size=" + clearLuckyDrawList.size());
    }
    return clearLuckyDrawList;
  }

  public final void refreshVipAbTest() {
    if (abTestHelper != null) {
      abTestHelper.refreshView();
    }
  }

  public final void observeLiveData() {
    // State changes re-run showBanners on the stored list, so the filter is applied again and the
    // carousel rebuilt.
    SiYuHelper.getStateOutput().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override public void onChanged(Boolean value) {
        Logger.d(TAG, "LuckyDrawState onChanged, check banners");
        if (banners != null && !banners.isEmpty()) {
          showBanners(banners);
        }
      }
    });
    SiYuEntryManager.Companion.getOrCreate(hostContext).getEntriesLiveData().observe(getViewLifecycleOwner(), this::onSiYuEntriesChanged);
  }

  private void onSiYuEntriesChanged(HashSet set) {
    Logger.d(TAG, "SiYuOpenedEntries onChanged, check banners");
    if (banners != null && !banners.isEmpty()) {
      showBanners(banners);
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int oi = newConfig.orientation;   //获取屏幕方向
    // After recomputing the size, the carousel moves one page forward without animation, wrapping
    // around; with 3 banners, current 2 becomes (2 + 1) % 3 = 0.
    if (bannerView != null && banners != null && !banners.isEmpty()) {
      DisplayMetrics dm = new DisplayMetrics();
      requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
      resizeBanner(dm.widthPixels);
      int nextIndex = (bannerView.getBannerCurrentItem() + 1) % banners.size();
      if (nextIndex >= 0) {
        bannerView.setBannerCurrentItem(nextIndex, false);
      }
    }
    new StringBuilder().append("onConfigurationChanged: ").append(oi);
  }

  public final void observeVipState() {
    // Without an attached activity no VIP observers are registered; the pre-VIP callback captures
    // this activity to show its dialog.
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    VipManager vipManager = VipManager.Companion.getInstance(hostContext);
    vipManager.getVipStateLiveData().observe(getViewLifecycleOwner(), this::onVipStateChanged);
    vipManager.getPreVipStateLiveData().observe(getViewLifecycleOwner(), bean -> onPreVipStateChanged(activity, bean));
  }

  private void onVipStateChanged(VipInfo vipInfo) {
    refreshVipAbTest();
  }

  private void onPreVipStateChanged(FragmentActivity activity, PreVipBean bean) {
    refreshVipAbTest();
    // Shows the pre-VIP dialog with the granted days; the selection callback returns without doing
    // anything.
    if (bean.isPreVip()) {
      DialogUtilKt.showPreVipDialog(
          activity,
          bean.getVipDays(),
          day -> onPreVipDaysSelected(day));
    }
  }

  /**
   * The scan prompt exists only when AV is enabled, and is shown only while the installed-apps
   * check fails.
   */
  public final void refreshScanState() {
    if (AbUtil.isAvEnabled()) {
      if (hasInstalledAppsPermission()) {
        scanContainer.setVisibility(View.GONE);
      } else {
        scanContainer.setVisibility(View.VISIBLE);
      }
      scanCloseView.setOnClickListener(this::onScanCloseClicked);
      scanText.setOnClickListener(this::onScanClicked);
    } else {
      scanContainer.setVisibility(View.GONE);
    }
  }

  public static Unit onPreVipDaysSelected(Integer days) {
    return null;
  }

  /**
   * Hides the prompt for now only; the next refreshScanState call can show it again.
   */
  private void onScanCloseClicked(View view) {
    scanContainer.setVisibility(View.GONE);
  }

}
