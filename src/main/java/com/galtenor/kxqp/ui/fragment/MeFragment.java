/*
 * Builds the account tab: a header card with login state, avatar and VIP line tier, above a
 * vertical list of option rows whose clicks are dispatched by each row's event string.
 * onViewCreated creates the presenter, fills and wires the option list, then asks the presenter
 * for boost services. The presenter answers through the MeContract.IView callbacks, which post to
 * the UI thread with ThreadPool.ui before touching views or the shared list field. onResume and a
 * logout broadcast both rerun refreshUserInfo, and a LiveData observer on VipManager restyles the
 * header card whenever the VIP state changes.
 */
package com.galtenor.kxqp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.assistant.AssistantHelp;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.statistics.BiAction;
import com.galtenor.kxqp.statistics.StaticsAction;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.AboutActivity;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.UserInfoEditActivity;
import com.galtenor.kxqp.ui.activity.PurchaseActivity;
import com.galtenor.kxqp.ui.activity.SettingsActivity;
import com.galtenor.kxqp.ui.adapter.MeOptionDataAdapter;
import com.galtenor.kxqp.ui.data.model.ServiceItem;
import com.galtenor.kxqp.ui.data.model.UpdateInfo;
import com.galtenor.kxqp.ui.dialog.CustomPsDialog;
import com.galtenor.kxqp.ui.fragment.me.MeContract;
import com.galtenor.kxqp.ui.fragment.me.MePresenter;
import com.galtenor.kxqp.ui.permission_setting.PermissionManagerActivity;
import com.galtenor.kxqp.ui.vip.VipActivity;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.ui.vip.VipState;
import com.galtenor.kxqp.util.ApkUpdateUtils;
import com.galtenor.kxqp.util.FeedbackUtil;
import com.galtenor.kxqp.util.MarketUtil;
import com.galtenor.kxqp.util.UpdateUtil;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.galtenor.user.account.util.UserUtil;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.android.material.imageview.ShapeableImageView;
import com.zero.support.core.app.toolbox.SupportFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Implements MeContract.IView so that MePresenter can push version-check results, boost-service
 * rows and network errors back to this screen.
 */
public class MeFragment extends SupportFragment implements MeContract.IView {

    private static final String TAG = "MeFragment";
    /**
     * Event keys stored in OptionItem.event; the item click switch in onViewCreated maps each key
     * it knows to a destination, and any other value falls to its empty default branch.
     */
    public static final String EVENT_ABOUT_US = "about_us";
    public static final String EVENT_FEEDBACK = "feedback";
    public static final String EVENT_CHECK = "check_update";
    public static final String EVENT_PRIVACY = "privacy";
    public static final String EVENT_TO_SETTINGS = "to_settings";
    public static final String EVENT_TO_VIP = "to_vip";
    public static final String EVENT_BOOST_SERVICE = "boost_service";
    public static final String EVENT_ANTI_DROPPING = "anti_dropping";
    public static final String EVENT_ASSISTANT = "jump_assistant";
    public static final String EVENT_PERMISSION_SETTING = "event_permission_setting";

    /**
     * 拍照申请 id
     */
    static final int REQUEST_CAMERA = 22182;

    /**
     * Set in onAttach and used for every resource lookup, preference read and activity start
     * below, so it is null until the fragment is attached.
     */
    Context mContext;
    private View login;
    MeOptionDataAdapter.OptionItem permissionSetting;
    MeOptionDataAdapter.OptionItem settingsPage, vipPage, checkUpdate, itemFeedback, itemAntiDropping, optionItem;
    private MeContract.IPresenter mPresenter;
    private CustomPsDialog loadProgress;
    private TextView mLoginTitleTv, mLoginSubTitleTv;
    private ShapeableImageView mIv_icon;
    private MeOptionDataAdapter meOptionDataAdapter;
    LRecyclerViewAdapter mAdapter;
    /**
     * Rows behind the option list; built in onViewCreated, then grown at the front by
     * showBoostService, and passed to the adapter's setDataList both times.
     */
    ArrayList<MeOptionDataAdapter.OptionItem> list;
    private LRecyclerView optionsView;
    private TextView tv_vip_grade, tv_vip_expire, tv_purchase;
    private LinearLayout ll_subtitle;
    private RelativeLayout rl_vip_grade;
    private ImageView iv_vip_grade;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is resolved by name through ResourceUtil rather than inflated through the
        // supplied inflater.
        return ResourceUtil.getLayout(getContext(), "fragment_me");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rerun on every resume so that returning from the login or profile-edit screens shows the
        // current nickname and avatar.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // The header views are only bound near the end of onViewCreated, so any call before that
        // point returns without touching anything.
        if ((mLoginTitleTv == null) || (mLoginSubTitleTv == null)) {
            return;
        }
        boolean isLogin = UserUtil.getLoginStatus(mContext);
        LogUtil.d(TAG, "onResume refresh loginStatus=" + isLogin);
        // Logged-in users get their nickname, portrait and a login-state check; logged-out users
        // get the default title and head icon. The subtitle is left to the VIP observer either
        // way.
        if (isLogin) {
            String nickname = UserUtil.getInstance().getNickname(mContext);
            mLoginTitleTv.setText(nickname);
            refreshPortrait();
            checkLoginState();
        } else {
            mLoginTitleTv.setText(R.string.loginorregister);
            mIv_icon.setImageResource(R.drawable.icon_head);
        }
    }

    private void refreshPortrait() {
        String url = UserUtil.getInstance().getHeadIconUrl(mContext);
        // A null or empty URL uses the bundled head icon without starting a Glide request; Glide
        // also uses that icon as placeholder and error image, so a failed load still shows the
        // default.
        if (!TextUtils.isEmpty(url)) {
            // The image load is skipped once the hosting activity is finishing.
            if (!getActivity().isFinishing()) {
                Glide.with(this).load(url).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(mIv_icon);
            }
        } else {
            mIv_icon.setImageResource(R.drawable.icon_head);
        }
    }

    private void checkLoginState() {
        // Passes the child fragment manager, so anything AccountUtil adds through that manager is
        // owned by this fragment.
        AccountUtil.checkLoginState(getActivity(), getChildFragmentManager());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter must exist before the click handler and the queryBoostService call at the
        // end of this method use it.
        initPresenter();
        login = view.findViewById(R.id.login);
        tv_logoff = view.findViewById(R.id.tv_logoff);
        optionsView = (LRecyclerView) view.findViewById(R.id.options);
        meOptionDataAdapter = new MeOptionDataAdapter(mContext);
        list = new ArrayList<>();

        // viewType 1 marks a section header row, the same value showBoostService uses for its own
        // header; rows that don't set viewType are ordinary option rows.
        MeOptionDataAdapter.OptionItem bannerItem = new MeOptionDataAdapter.OptionItem();
        bannerItem.name = ResourceUtil.getString(mContext, "common_feature");
        bannerItem.showDot = false;
        bannerItem.viewType = 1;
        list.add(bannerItem);

        // The assistant row carries both a name and a subName, unlike the other option rows built
        // here.
        MeOptionDataAdapter.OptionItem assistantItem = new MeOptionDataAdapter.OptionItem();
        assistantItem.icon = ResourceUtil.getDrawable(mContext, "ic_mine_assistant");
        assistantItem.name = ResourceUtil.getString(mContext, "common_feq");
        assistantItem.subName = ResourceUtil.getString(mContext,"assistant_name");
        assistantItem.event = EVENT_ASSISTANT;
        assistantItem.showDot = false;
        list.add(assistantItem);

        itemAntiDropping = new MeOptionDataAdapter.OptionItem();
        itemAntiDropping.icon = ResourceUtil.getDrawable(mContext, "ic_help");
        itemAntiDropping.name = ResourceUtil.getString(mContext, "anti_dropping");
        itemAntiDropping.event = EVENT_ANTI_DROPPING;
        itemAntiDropping.showDot = false;
        list.add(itemAntiDropping);


        itemFeedback = new MeOptionDataAdapter.OptionItem();
        itemFeedback.icon = ResourceUtil.getDrawable(mContext, "feed_back_icon_v2");
        itemFeedback.name = ResourceUtil.getString(mContext, "feedback");
        itemFeedback.event = EVENT_FEEDBACK;
        itemFeedback.showDot = false;
        list.add(itemFeedback);

        checkUpdate = new MeOptionDataAdapter.OptionItem();
        checkUpdate.icon = ResourceUtil.getDrawable(mContext, "update_icon");
        checkUpdate.name = ResourceUtil.getString(mContext, "check_update");
        // The red dot is shown only when showUpdateTip reports a stored version code newer than
        // both the one last seen on this page and the installed one.
        checkUpdate.showDot = showUpdateTip();
        checkUpdate.event = EVENT_CHECK;
        list.add(checkUpdate);

        settingsPage = new MeOptionDataAdapter.OptionItem();
        settingsPage.icon = ResourceUtil.getDrawable(mContext, "ic_settings");
        settingsPage.name = ResourceUtil.getString(mContext, "setting");
        settingsPage.event = EVENT_TO_SETTINGS;
        list.add(settingsPage);

        // The VIP row is added, and the login header made visible, only on the official website
        // channel; on other channels the login view keeps its layout-defined visibility.
        if (MarketUtil.isOfficialWebSiteChannel(mContext)) {
            vipPage = new MeOptionDataAdapter.OptionItem();
            Drawable d = ResourceUtil.getDrawable(mContext, "vip_icon");
            // The icon is tinted red before it is set as the VIP row's icon.
            d.setTint(Color.RED);
            vipPage.icon = d;
            vipPage.name = ResourceUtil.getString(mContext, "purchase_vip");
            vipPage.event = EVENT_TO_VIP;
            list.add(vipPage);
            login.setVisibility(View.VISIBLE);
        }
        // The data list is set on the inner adapter before it is wrapped below, so the wrapper
        // starts with all rows in place.
        meOptionDataAdapter.setDataList(list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        optionsView.setLayoutManager(manager);
        DividerDecoration divider = new DividerDecoration.Builder(mContext)
                .setHeight(R.dimen.default_divider_height)
                .setPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.split)
                .build();
        optionsView.addItemDecoration(divider);
        // The wrapper adapter owns click handling; the positions it reports are used as indices
        // into the inner adapter's data list.
        mAdapter = new LRecyclerViewAdapter(meOptionDataAdapter);
        // 设置不是 刷新数据
        optionsView.setPullRefreshEnabled(false);
        optionsView.setAdapter(mAdapter);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginOrRegister();
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Because position indexes the current data list, the same position maps to a
                // different row after showBoostService prepends rows; with two services, position
                // 1 is the first service row rather than the assistant row.
                MeOptionDataAdapter.OptionItem item = meOptionDataAdapter.getDataList().get(position);
                // Prefixing with "" turns a null event, as on header and spacer rows, into the
                // string "null", so the string switch never throws and those rows fall through to
                // default.
                switch ("" + item.event) {
                    case EVENT_FEEDBACK:
                        showFeedback();
                        reportBiClickEvent("我的页面问题反馈", "进入意见反馈页");
                        break;
                    case EVENT_ABOUT_US:
                        showAbout();
                        reportBiClickEvent("我的页面关于我们", "进入关于我们页");
                        break;
                    case EVENT_CHECK:
                        // The progress dialog is shown before the request; the presenter's reply
                        // through showUpdateDialog or showNetError dismisses it again.
                        if (mPresenter != null) {
                            showCheckProgressDialog();
                            mPresenter.checkVersion(mContext);
                        }
                        reportBiClickEvent("我的页面检查更新", "检查更新");
                        break;
                    case EVENT_BOOST_SERVICE:
                        // Service rows with an empty link do nothing and send no BI report.
                        if (!TextUtils.isEmpty(item.link)) {
                            HashMap<String, String> map = new HashMap<>();
                            Intent intent;
                            // link_type 1 opens the link through an ACTION_VIEW intent, leaving
                            // the choice of app to the system; any other value opens
                            // CommonWebActivity with src 3 and the link as url.
                            if (item.link_type == 1) {
                                intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(item.link));
                                map.put("link_open_way", "外部浏览器");
                            } else {
                                intent = new Intent(mContext, CommonWebActivity.class);
                                intent.putExtra("src", 3);
                                intent.putExtra("url", item.link);
                                map.put("link_open_way", "内置浏览器");
                            }
                            mContext.startActivity(intent);
                            map.put("content_type", "网页链接");
                            // The reported order is the list position, which counts the section
                            // header at 0, so the first service row reports "1".
                            map.put("expose_banner_order", "" + position);
                            map.put("link_address", item.link);
                            map.put("link_mapping_name", item.name);
                            BiAction.reportContentClick(map);
                        }
                        break;
                    case EVENT_ANTI_DROPPING:
                        Intent intent = new Intent(mContext, CommonWebActivity.class);
                        // Only src 2 is passed here, with no url extra, unlike the boost-service
                        // branch.
                        intent.putExtra("src", 2);
                        startActivity(intent);
                        reportBiClickEvent("我的页面防掉线教程", "进入防掉线教程页");
                        break;
                    case EVENT_ASSISTANT:
                        AssistantHelp.INSTANCE.jumpCustomerAssistant(getActivity());
                        reportBiClickEvent("我的页面常见问题", "跳转小助手");
                        break;
                    case EVENT_TO_SETTINGS:
                        startActivity(new Intent(mContext, SettingsActivity.class));
                        reportBiClickEvent("我的页面设置", "进入设置页");
                        break;
                    case EVENT_TO_VIP:
                        // This is the only handled event that starts an activity without also
                        // sending a BI click report.
                        VipActivity.startSelf(mContext);
                        break;
                    case EVENT_PERMISSION_SETTING:
                        startActivity(new Intent(mContext, PermissionManagerActivity.class));
                        reportBiClickEvent("我的页面隐私权限设置", "进入隐私权限设置页");
                        break;
                    default:
                        break;
                }
            }
        });

        // Boost services are requested only after the click listener is set; the result arrives
        // later through showBoostService.
        mPresenter.queryBoostService(mContext);
        // These lookups end the early return in refreshUserInfo, which checks that the title and
        // subtitle views are non-null.
        mLoginTitleTv = view.findViewById(R.id.login_title);
        mLoginSubTitleTv = view.findViewById(R.id.login_subtitle);
        mIv_icon = view.findViewById(R.id.iv_head);
        ll_subtitle = view.findViewById(R.id.ll_subtitle);
        rl_vip_grade = view.findViewById(R.id.rl_vip_grade);
        iv_vip_grade = view.findViewById(R.id.iv_vip_grade);
        tv_vip_grade = view.findViewById(R.id.tv_vip_grade);
        tv_vip_expire = view.findViewById(R.id.tv_vip_expire);
        tv_purchase = view.findViewById(R.id.tv_purchase);

        // The VIP observer and purchase listener use the views bound just above, so this call must
        // stay after those lookups.
        trackVipState();
    }

    private void trackVipState() {
        VipManager vipManager = VipManager.Companion.getInstance(mContext);
        // The observer is bound to this fragment's view lifecycle.
        vipManager.getVipStateLiveData().observe(getViewLifecycleOwner(), new Observer<VipState>() {
            @Override
            public void onChanged(VipState vipState) {
                String lineInfo = getString(R.string.accelerating);
                String memberInfo = getString(R.string.member);
                String expireInfo = getString(R.string.expire_date);

                // Exclusive is checked before high speed, so a state that reports both gets the
                // exclusive styling and expiry date.
                if (vipState.isExclusive()) {
                    ll_subtitle.setVisibility(View.GONE);
                    String expireDate = vipManager.getExclusiveExpireDate();
                    // The subtitle is the member label, expiry label and date joined with no
                    // separator.
                    mLoginSubTitleTv.setText(memberInfo + expireInfo + expireDate);
                    rl_vip_grade.setBackgroundResource(R.drawable.ic_line_info_vip_bg);
                    iv_vip_grade.setVisibility(View.VISIBLE);
                    iv_vip_grade.setImageResource(R.drawable.ic_vip_diamond);
                    String gradeInfo = getString(R.string.overseas_exclusive_line);
                    tv_vip_grade.setTextColor(getResources().getColor(R.color.color_goods_text_brown));
                    tv_vip_grade.setText(gradeInfo + lineInfo);
                    String lineStr = getString(R.string.line);
                    tv_vip_expire.setTextColor(getResources().getColor(R.color.color_goods_text_brown));
                    tv_vip_expire.setText(lineStr + expireInfo + expireDate);
                    tv_purchase.setText(R.string.renew);
                    tv_purchase.setTextColor(getResources().getColor(R.color.white));
                    tv_purchase.setBackgroundResource(R.drawable.bg_corner_brown_solid);
                }else if (vipState.isHighSpeed()) {
                    ll_subtitle.setVisibility(View.GONE);
                    String expireDate = vipManager.getHighSpeedExpireDate();
                    mLoginSubTitleTv.setText(memberInfo + expireInfo +expireDate);
                    rl_vip_grade.setBackgroundResource(R.drawable.ic_line_info_vip_bg);
                    iv_vip_grade.setVisibility(View.VISIBLE);
                    iv_vip_grade.setImageResource(R.drawable.ic_vip_lightning_dark);
                    String gradeInfo = getString(R.string.overseas_high_speed_line);
                    tv_vip_grade.setTextColor(getResources().getColor(R.color.color_goods_text_brown));
                    tv_vip_grade.setText(gradeInfo + lineInfo);
                    String lineStr = getString(R.string.line);
                    tv_vip_expire.setTextColor(getResources().getColor(R.color.color_goods_text_brown));
                    tv_vip_expire.setText(lineStr + expireInfo + expireDate);
                    tv_purchase.setText(R.string.renew);
                    tv_purchase.setTextColor(getResources().getColor(R.color.white));
                    tv_purchase.setBackgroundResource(R.drawable.bg_corner_brown_solid);
                }else {
                    ll_subtitle.setVisibility(View.GONE);
                    rl_vip_grade.setBackgroundResource(R.drawable.ic_line_info_normal_bg);
                    iv_vip_grade.setVisibility(View.GONE);
                    String gradeInfo = getString(R.string.overseas_normal_line);
                    tv_vip_grade.setTextColor(getResources().getColor(R.color.white));
                    tv_vip_grade.setText(gradeInfo + lineInfo);
                    tv_vip_expire.setTextColor(getResources().getColor(R.color.white));
                    tv_vip_expire.setText(R.string.indefinite);
                    tv_purchase.setText(R.string.upgrade_line);
                    tv_purchase.setTextColor(getResources().getColor(R.color.cor_new_blue));
                    tv_purchase.setBackgroundResource(R.drawable.bg_corner_white_solid);
                }

            }
        });

        // The purchase button gets one listener here, whatever the VIP state; only its label and
        // colors change with the state.
        tv_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportBiClickEvent("我的页面_加速卡片按钮", "跳转线路升级页面");
                PurchaseActivity.Companion.startSelf(mContext);
            }
        });
    }

    /**
     * Returns true only when the version code stored under sp_main_check_version is greater than
     * both the one stored under sp_me_check_version and the installed APK's version. For example,
     * main 120, me 110 and APK 115 gives true, while an APK of 120 gives false. With both keys
     * missing the stored codes default to 0, so the result is false.
     */
    private boolean showUpdateTip() {
        int mainVerCode = SpUtils.getInstance(mContext, "sp_update_config").getInt("sp_main_check_version", 0);
        int mineVerCode = SpUtils.getInstance(mContext, "sp_update_config").getInt("sp_me_check_version", 0);
        int apkVerCode = DualaidApkInfo.getApkVersion(mContext);
        return mainVerCode > mineVerCode && mainVerCode > apkVerCode;
    }

    /**
     * Logged-in users go to profile editing; others go to the login flow, and each path sends its
     * own BI report.
     */
    private void LoginOrRegister() {
        if (UserUtil.getLoginStatus(mContext)) {
            UserInfoEditActivity.startSelf(mContext);
            reportBiClickEvent("我的页面用户昵称", "跳转个人信息页面");
        } else {
            StaticsAction.getInstance(mContext).CLICK_LOGIN_REIGSTER();
            AccountUtil.loginAccount(mContext);
            reportBiClickEvent("我的页面登录/注册", "跳转登录页");
        }
    }


    private void showAbout() {
        Intent about = new Intent(mContext, AboutActivity.class);
        startActivity(about);
    }

    private void showFeedback() {
        FeedbackUtil.showFeedback(mContext);
    }

    private void initPresenter() {
        mPresenter = new MePresenter(this);
    }

    /**
     * Acts as a toggle: the dialog is created lazily and reused, and if it is already showing this
     * call dismisses it instead of showing it again. requireNonNull throws if the fragment has no
     * activity.
     */
    private void showCheckProgressDialog() {
        if (Objects.requireNonNull(getActivity()).isFinishing()) {
            return;
        }
        if (loadProgress == null) {
            loadProgress = new CustomPsDialog(mContext);
        }
        if (!loadProgress.isShowing()) {
            String title = mContext.getResources().getString(R.string.check_update);
            loadProgress.show(title);
        } else {
            loadProgress.dismiss();
        }
    }


    private void hideUpdateTip() {
        // Only the in-memory flag on the row object changes; that object is still in list, so a
        // full notify redraws it without the dot. Nothing here writes the preferences that
        // showUpdateTip reads.
        checkUpdate.showDot = false;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUpdateDialog(final UpdateInfo updateInfo) {
        // The presenter may call back off the main thread, so dialog, adapter and toast work is
        // posted to the UI thread.
        ThreadPool.ui(new Runnable() {
            @Override
            public void run() {
                if (loadProgress != null) {
                    loadProgress.dismiss();
                }
                hideUpdateTip();

                // A non-empty vername means an update is available and the update dialog is shown;
                // otherwise, including when updateInfo is null, the user is told this is the
                // newest version.
                if (updateInfo != null && !TextUtils.isEmpty(updateInfo.vername)) {
                    UpdateUtil.getInstance().show(mContext, updateInfo);
                    // The update listener is installed after the dialog is shown and replaced on
                    // every check.
                    UpdateUtil.getInstance().setUpdateListener(new UpdateUtil.UpdateListener() {
                        @Override
                        public void onUpdate(UpdateInfo updateInfo) {
                            // An update without an md5 is ignored: nothing is stored and no
                            // download starts.
                            if (updateInfo == null || TextUtils.isEmpty(updateInfo.md5)) {
                                return;
                            }

                            // The md5 is stored under "MD5" in download_sp before the download of
                            // updateInfo.link begins.
                            SpUtils.getInstance(mContext, "download_sp")
                                    .putString("MD5", updateInfo.md5);
                            ApkUpdateUtils.download(mContext, updateInfo.link);
                        }
                    });
                } else {
                    Toast.makeText(mContext, R.string.this_is_new_version, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void showBoostService(final List<ServiceItem> list1) {
        ThreadPool.ui(new Runnable() {
            @Override
            public void run() {
                // A null or empty service list leaves the rows unchanged.
                if (list1 != null && list1.size() > 0) {

                    MeOptionDataAdapter.OptionItem bannerItem = new MeOptionDataAdapter.OptionItem();
                    bannerItem.name = ResourceUtil.getString(mContext, "game_services");
                    bannerItem.showDot = false;
                    bannerItem.viewType = 1;
                    // Worked layout for services [A, B]: the games header goes to index 0, A to 1,
                    // B to 2, the viewType 2 spacer to 3, and the original common-feature header
                    // moves to 4. Each call inserts a block like this at the top.
                    list.add(0, bannerItem);

                    for (int n = 0; n < list1.size(); n++) {
                        ServiceItem serviceItem = list1.get(n);
                        MeOptionDataAdapter.OptionItem optionItem = new MeOptionDataAdapter.OptionItem();
                        optionItem.icon = ResourceUtil.getDrawable(mContext, "game_store_icon");
                        optionItem.name = serviceItem.label;
                        optionItem.showDot = false;
                        optionItem.link = serviceItem.link;
                        optionItem.link_type = serviceItem.link_type;
                        optionItem.event = EVENT_BOOST_SERVICE;
                        // Inserting at n + 1 keeps the services in server order right after the
                        // new header.
                        list.add(n + 1, optionItem);
                    }

                    MeOptionDataAdapter.OptionItem emptyItem = new MeOptionDataAdapter.OptionItem();
                    emptyItem.showDot = false;
                    emptyItem.viewType = 2;
                    // size + 1 is the slot right after the last inserted service, so the spacer
                    // separates this block from the fixed rows.
                    list.add(list1.size() + 1, emptyItem);
                    // The whole list is set again on the inner adapter instead of notifying the
                    // wrapper about the inserted range.
                    meOptionDataAdapter.setDataList(list);
                }
            }
        });
    }

    @Override
    public void showNetError() {
        // Runs on the UI thread like the other callbacks; the dialog is closed and the update dot
        // cleared even though the check failed.
        ThreadPool.ui(new Runnable() {
            @Override
            public void run() {
                if (loadProgress != null) {
                    loadProgress.dismiss();
                }
                hideUpdateTip();
                Toast.makeText(mContext, R.string.net_unusable, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every click report carries the same fixed page_type value, plus the button name and function
     * given by the caller.
     */
    private void reportBiClickEvent(String buttonName, String buttonFunction) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_type", "主页");
        map.put("button_name", buttonName);
        map.put("button_function", buttonFunction);
        BiAction.reportClickEvent(map);
    }

    /**
     * Only the logout action is handled, and it refreshes the header to the logged-out look; a
     * null intent is ignored.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "broadcast_action_logout":
                    LogUtil.d(TAG, "receive logout action.");
                    refreshUserInfo();
                    break;
            }
        }
    };
    private View tv_logoff;

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_logout");
        // Registered in onStart and removed in onStop, so logout broadcasts are only seen while
        // the fragment is started; the refresh in onResume covers a logout that happened while it
        // was stopped.
        getContext().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs each onStart registration with one removal.
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

}
