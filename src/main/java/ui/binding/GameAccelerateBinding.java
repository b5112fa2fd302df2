/*
 * Holds public, final references to the views of one inflated layout so other code can use them
 * directly. A concrete subclass gathers the views into an indexed array during inflation and
 * passes each one to the long constructor, which stores it in the field of the same name. Nothing
 * here looks a view up, checks it or changes it. Every field is final and set only in that
 * constructor, so the references stay the same for the life of the object. Views that come in
 * variants carry no suffix, "Ad" or "Ad2", and each variant is a separate view with its own field.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.mibelor.gspace.databinding.GameLaunchBinding;

import com.galtenor.kxqp.ui.widget.CircleView;
import com.galtenor.kxqp.ui.widget.NiceImageView;

/**
 * Abstract, so only a subclass such as GameAccelerateBindingImpl can create it; that subclass
 * supplies the views and the rebind logic.
 */
public abstract class GameAccelerateBinding extends GameLaunchBinding {

    /**
     * Typed LinearLayout, while accInfoContainer2 is a ConstraintLayout; the Impl casts
     * bindings[47] and bindings[62] to exactly these types, so changing a view's class in the
     * layout without changing it here makes construction throw ClassCastException.
     */
    public final LinearLayout accInfoContainer;

    public final ConstraintLayout accInfoContainer2;

    public final ImageView back;

    public final CardView cd;

    public final CardView cdAd;

    public final CardView cdAd2;

    /**
     * First of the triples with no suffix, "Ad" and "Ad2": cd, circle, ivAnim, ivClick, ivIcon,
     * ivShade, llClick, tvClick and tvPg each have all three, and each member comes from its own
     * bindings slot, for example circle from 29, circleAd from 10 and circleAd2 from 53.
     */
    public final CircleView circle;

    public final CircleView circleAd;

    public final CircleView circleAd2;

    public final ImageView icFeedback;

    /**
     * Kept as a plain View because the Impl declares no included layouts, so includeGameAd and
     * includeGameLaunchVideo come from slots 3 and 4 by id, and no nested binding exists for the
     * views inside them.
     */
    public final View includeGameAd;

    public final View includeGameLaunchVideo;

    public final ImageView ivAnim;

    public final ImageView ivAnimAd;

    public final ImageView ivAnimAd2;

    public final ImageView ivClick;

    public final ImageView ivClickAd;

    public final ImageView ivClickAd2;

    public final NiceImageView ivIcon;

    public final NiceImageView ivIconAd;

    public final NiceImageView ivIconAd2;

    /**
     * ivPropRewardVip, ivVipGrade, llProp, llPropReward, llPropRewardVip, tvExplain, tvProp and
     * tvPropRewardVip have an "Ad" counterpart but no "Ad2" one, so code that walks all three
     * variants of a triple cannot expect a third view here.
     */
    public final ImageView ivPropRewardVip;

    public final ImageView ivPropRewardVipAd;

    public final ImageView ivScrollDown;

    public final NiceImageView ivShade;

    public final NiceImageView ivShadeAd;

    public final NiceImageView ivShadeAd2;

    public final ImageView ivVipGrade;

    public final ImageView ivVipGradeAd;

    /**
     * Filled from bindings[2], one of the three slots with no entry in the Impl's id map, so
     * mapBindings finds this view by its binding tag; the Impl clears that tag right after
     * construction.
     */
    public final LinearLayout llRoot;

    public final LinearLayout llAdIcon;

    public final LinearLayout llClick;

    public final LinearLayout llClickAd;

    public final LinearLayout llClickAd2;

    public final LinearLayout llContent;

    public final LinearLayout llProp;

    public final LinearLayout llPropAd;

    public final LinearLayout llPropReward;

    public final LinearLayout llPropRewardAd;

    public final LinearLayout llPropRewardVip;

    public final LinearLayout llPropRewardVipAd;

    public final ScrollView scrollView;

    public final FrameLayout smallProgress;

    public final ConstraintLayout smallProgressContainer;

    public final TextView tvAccSymbol;

    public final TextView tvAccText2;

    public final TextView tvAccValue2;

    public final TextView tvAccelerate;

    public final TextView tvClick;

    public final TextView tvClickAd;

    public final TextView tvClickAd2;

    public final TextView tvDelaySymbol;

    public final TextView tvDelayText2;

    public final TextView tvDelayValue2;

    public final TextView tvDurationTip;

    public final TextView tvDurationTip2;

    public final TextView tvExplain;

    public final TextView tvExplainAd;

    public final TextView tvLoss;

    public final TextView tvLossSymbol;

    public final TextView tvLossText2;

    public final TextView tvLossValue2;

    public final TextView tvPg;

    public final TextView tvPgAd;

    public final TextView tvPgAd2;

    public final TextView tvProp;

    public final TextView tvPropAd;

    public final TextView tvPropRewardVip;

    public final TextView tvPropRewardVipAd;

    public final TextView tvSwitch;

    public final TextView tvTimeDelay;

    public final TextView tvTitle;

    /**
     * Every argument after the first three is stored unchanged in the field of the same name, with
     * no null check, so a slot that mapBindings left empty becomes a null field. The Impl passes
     * the views by position, and long runs of parameters share a type, such as the TextView run at
     * the end, so two swapped arguments still compile and only show up as the wrong view behind a
     * field.
     */
    public GameAccelerateBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    LinearLayout accInfoContainer, ConstraintLayout accInfoContainer2, ImageView back, CardView cd,
                                    CardView cdAd, CardView cdAd2, CircleView circle, CircleView circleAd, CircleView circleAd2,
                                    ImageView icFeedback, View includeGameAd, View includeGameLaunchVideo, ImageView ivAnim,
                                    ImageView ivAnimAd, ImageView ivAnimAd2, ImageView ivClick, ImageView ivClickAd,
                                    ImageView ivClickAd2, NiceImageView ivIcon, NiceImageView ivIconAd, NiceImageView ivIconAd2,
                                    ImageView ivPropRewardVip, ImageView ivPropRewardVipAd, ImageView ivScrollDown,
                                    NiceImageView ivShade, NiceImageView ivShadeAd, NiceImageView ivShadeAd2, ImageView ivVipGrade,
                                    ImageView ivVipGradeAd, LinearLayout llRoot, LinearLayout llAdIcon, LinearLayout llClick,
                                    LinearLayout llClickAd, LinearLayout llClickAd2, LinearLayout llContent, LinearLayout llProp,
                                    LinearLayout llPropAd, LinearLayout llPropReward, LinearLayout llPropRewardAd,
                                    LinearLayout llPropRewardVip, LinearLayout llPropRewardVipAd, ScrollView scrollView,
                                    FrameLayout smallProgress, ConstraintLayout smallProgressContainer, TextView tvAccSymbol,
                                    TextView tvAccText2, TextView tvAccValue2, TextView tvAccelerate, TextView tvClick,
                                    TextView tvClickAd, TextView tvClickAd2, TextView tvDelaySymbol, TextView tvDelayText2,
                                    TextView tvDelayValue2, TextView tvDurationTip, TextView tvDurationTip2, TextView tvExplain,
                                    TextView tvExplainAd, TextView tvLoss, TextView tvLossSymbol, TextView tvLossText2,
                                    TextView tvLossValue2, TextView tvPg, TextView tvPgAd, TextView tvPgAd2, TextView tvProp,
                                    TextView tvPropAd, TextView tvPropRewardVip, TextView tvPropRewardVipAd, TextView tvSwitch,
                                    TextView tvTimeDelay, TextView tvTitle) {
        // The first three arguments go to the superclass unchanged; the Impl passes 0 for
        // _localFieldCount, consistent with its onFieldChange never reporting a change.
        super(_bindingComponent, _root, _localFieldCount);
        // Java requires each final field to be assigned exactly once in the constructor, so adding
        // a field means adding a parameter and an assignment here and a matching argument in the
        // Impl's super call.
        this.accInfoContainer = accInfoContainer;
        this.accInfoContainer2 = accInfoContainer2;
        this.back = back;
        this.cd = cd;
        this.cdAd = cdAd;
        this.cdAd2 = cdAd2;
        this.circle = circle;
        this.circleAd = circleAd;
        this.circleAd2 = circleAd2;
        this.icFeedback = icFeedback;
        this.includeGameAd = includeGameAd;
        this.includeGameLaunchVideo = includeGameLaunchVideo;
        this.ivAnim = ivAnim;
        this.ivAnimAd = ivAnimAd;
        this.ivAnimAd2 = ivAnimAd2;
        this.ivClick = ivClick;
        this.ivClickAd = ivClickAd;
        this.ivClickAd2 = ivClickAd2;
        this.ivIcon = ivIcon;
        this.ivIconAd = ivIconAd;
        this.ivIconAd2 = ivIconAd2;
        this.ivPropRewardVip = ivPropRewardVip;
        this.ivPropRewardVipAd = ivPropRewardVipAd;
        this.ivScrollDown = ivScrollDown;
        this.ivShade = ivShade;
        this.ivShadeAd = ivShadeAd;
        this.ivShadeAd2 = ivShadeAd2;
        this.ivVipGrade = ivVipGrade;
        this.ivVipGradeAd = ivVipGradeAd;
        this.llRoot = llRoot;
        this.llAdIcon = llAdIcon;
        this.llClick = llClick;
        this.llClickAd = llClickAd;
        this.llClickAd2 = llClickAd2;
        this.llContent = llContent;
        this.llProp = llProp;
        this.llPropAd = llPropAd;
        this.llPropReward = llPropReward;
        this.llPropRewardAd = llPropRewardAd;
        this.llPropRewardVip = llPropRewardVip;
        this.llPropRewardVipAd = llPropRewardVipAd;
        this.scrollView = scrollView;
        this.smallProgress = smallProgress;
        this.smallProgressContainer = smallProgressContainer;
        this.tvAccSymbol = tvAccSymbol;
        this.tvAccText2 = tvAccText2;
        this.tvAccValue2 = tvAccValue2;
        this.tvAccelerate = tvAccelerate;
        this.tvClick = tvClick;
        this.tvClickAd = tvClickAd;
        this.tvClickAd2 = tvClickAd2;
        this.tvDelaySymbol = tvDelaySymbol;
        this.tvDelayText2 = tvDelayText2;
        this.tvDelayValue2 = tvDelayValue2;
        this.tvDurationTip = tvDurationTip;
        this.tvDurationTip2 = tvDurationTip2;
        this.tvExplain = tvExplain;
        this.tvExplainAd = tvExplainAd;
        this.tvLoss = tvLoss;
        this.tvLossSymbol = tvLossSymbol;
        this.tvLossText2 = tvLossText2;
        this.tvLossValue2 = tvLossValue2;
        this.tvPg = tvPg;
        this.tvPgAd = tvPgAd;
        this.tvPgAd2 = tvPgAd2;
        this.tvProp = tvProp;
        this.tvPropAd = tvPropAd;
        this.tvPropRewardVip = tvPropRewardVip;
        this.tvPropRewardVipAd = tvPropRewardVipAd;
        this.tvSwitch = tvSwitch;
        this.tvTimeDelay = tvTimeDelay;
        this.tvTitle = tvTitle;
    }
}
