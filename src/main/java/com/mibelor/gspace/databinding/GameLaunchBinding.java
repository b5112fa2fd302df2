package com.mibelor.gspace.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.mibelor.na.R;

/**
 * The launch screen's views (layout activity_game_launch) as GameLaunchActivity reads them. The
 * layout's generated binding (ui.binding.GameAccelerateBinding) is this type.
 */
public abstract class GameLaunchBinding extends ViewDataBinding {
    public final ImageView ivAnim;
    public final ImageView ivAnimAd;
    public final ImageView ivIcon;
    public final ImageView ivIconAd;
    public final TextView tvGameName;
    public final View mainPanel;
    public final View mainPanelReward;
    public final View propPanel;
    public final View propPanelReward;
    public final View rewardPanel;
    public final View rewardPanelAd;
    public final View rewardOptionView;
    public final View rewardOptionViewAd;
    public final View vipOptionView;
    public final View vipOptionViewAd;
    public final View optionDivider;
    public final View optionDividerAd;
    public final View animLayout;
    public final View animLayoutAd;
    public final View iconLayout;
    public final View iconLayoutAd;
    public final TextView tvProgress;
    public final TextView tvProgressAd;
    public final ProgressBar progressBar;
    public final ProgressBar progressBarAd;
    public final TextView tvSpeedProp;
    public final TextView tvSpeedPropAd;
    public final TextView tvLaunch;
    public final TextView tvDelay;
    public final TextView tvAccelerate;
    public final TextView tvLoss;
    public final TextView tvWelcome;
    public final TextView tvWelcomeAd;
    public final TextView tvVipTip;
    public final View vipBadge;
    public final View vipBadgeAd;
    public final ViewGroup adContainer;
    public final View adLayout;
    public final View ivCloseAd;
    public final View adSpace;
    public final View noAdSpace;

    protected GameLaunchBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        ivAnim = root.findViewById(R.id.iv_anim);
        ivAnimAd = root.findViewById(R.id.iv_anim_ad);
        ivIcon = root.findViewById(R.id.iv_icon);
        ivIconAd = root.findViewById(R.id.iv_icon_ad);
        tvGameName = root.findViewById(R.id.tv_game_name);
        mainPanel = root.findViewById(R.id.main_panel);
        mainPanelReward = root.findViewById(R.id.main_panel_reward);
        propPanel = root.findViewById(R.id.ll_prop);
        propPanelReward = root.findViewById(R.id.ll_prop_reward);
        rewardPanel = root.findViewById(R.id.reward_panel);
        rewardPanelAd = root.findViewById(R.id.reward_panel_ad);
        rewardOptionView = root.findViewById(R.id.ll_prop_reward_reward);
        rewardOptionViewAd = root.findViewById(R.id.ll_prop_reward_reward_ad);
        vipOptionView = root.findViewById(R.id.ll_prop_reward_vip);
        vipOptionViewAd = root.findViewById(R.id.ll_prop_reward_vip_ad);
        optionDivider = root.findViewById(R.id.option_divider);
        optionDividerAd = root.findViewById(R.id.option_divider_ad);
        animLayout = root.findViewById(R.id.anim_layout);
        animLayoutAd = root.findViewById(R.id.anim_layout_ad);
        iconLayout = root.findViewById(R.id.cd);
        iconLayoutAd = root.findViewById(R.id.cd_ad);
        tvProgress = root.findViewById(R.id.tv_pg);
        tvProgressAd = root.findViewById(R.id.tv_pg_ad);
        progressBar = root.findViewById(R.id.progress_bar);
        progressBarAd = root.findViewById(R.id.progress_bar_ad);
        tvSpeedProp = root.findViewById(R.id.tv_prop);
        tvSpeedPropAd = root.findViewById(R.id.tv_prop_ad);
        tvLaunch = root.findViewById(R.id.tv_click);
        tvDelay = root.findViewById(R.id.tv_timeDelay);
        tvAccelerate = root.findViewById(R.id.tv_accelerate);
        tvLoss = root.findViewById(R.id.tv_loss);
        tvWelcome = root.findViewById(R.id.tv_welcome);
        tvWelcomeAd = root.findViewById(R.id.tv_welcome_ad);
        tvVipTip = root.findViewById(R.id.tv_explain);
        vipBadge = root.findViewById(R.id.iv_vip_grade);
        vipBadgeAd = root.findViewById(R.id.iv_vip_grade_ad);
        adContainer = root.findViewById(R.id.ad_container);
        adLayout = root.findViewById(R.id.include_game_ad);
        ivCloseAd = root.findViewById(R.id.iv_close_ad);
        adSpace = root.findViewById(R.id.ad_space);
        noAdSpace = root.findViewById(R.id.no_ad_space);
    }
}
