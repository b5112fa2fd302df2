/*
 * Binds the views of one layout that has no data expressions. The constructor asks
 * ViewDataBinding.mapBindings to walk the inflated tree into a 74-slot array, using the static
 * id-to-slot map for views with ids and binding tags for slots 0 to 2, which have no map entry.
 * Each slot is cast and handed to the superclass constructor, which stores it in a public field.
 * The tags on the tagged views are then cleared, the binding is attached to the root, and
 * invalidateAll schedules a rebind. With no variables or observed fields, executeBindings only
 * clears the dirty flag that hasPendingBindings reports.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galtenor.kxqp.ui.widget.NiceImageView;

public class GameAccelerateBindingImpl extends GameAccelerateBinding {

    /**
     * Null means no include is turned into a nested binding, so the two included views reach slots
     * 3 and 4 through the id map like any other view.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // Maps view ids to their index in the bindings array
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The map fills slots 3 through 73, one entry each; a view whose id is absent here is not
        // stored. For example, the view with id iv_scroll_down lands in bindings[73], which the
        // constructor casts to ImageView and passes on as ivScrollDown.
        sViewsWithIds.put(com.mibelor.na.R.id.include_game_ad, 3);
        sViewsWithIds.put(com.mibelor.na.R.id.include_game_launch_video, 4);
        sViewsWithIds.put(com.mibelor.na.R.id.back, 5);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_title, 6);
        sViewsWithIds.put(com.mibelor.na.R.id.ic_feedback, 7);
        sViewsWithIds.put(com.mibelor.na.R.id.scroll_view, 8);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_ad_icon, 9);
        sViewsWithIds.put(com.mibelor.na.R.id.circle_ad, 10);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_anim_ad, 11);
        sViewsWithIds.put(com.mibelor.na.R.id.cd_ad, 12);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_icon_ad, 13);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_shade_ad, 14);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_click_ad, 15);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_click_ad, 16);
        // This one entry takes its id constant from a different R class than all the others;
        // mapBindings matches by id value, so the view is found only while that constant equals
        // the id on the inflated view, otherwise slot 17 stays null.
        sViewsWithIds.put(com.qq.e.R.id.tv_click_ad, 17);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_pg_ad, 18);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_prop_ad, 19);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_vip_grade_ad, 20);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_prop_ad, 21);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_explain_ad, 22);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_prop_reward_ad, 23);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_prop_reward_vip_ad, 24);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_prop_reward_vip_ad, 25);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_prop_reward_vip_ad, 26);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_duration_tip2, 27);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_content, 28);
        sViewsWithIds.put(com.mibelor.na.R.id.circle, 29);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_anim, 30);
        sViewsWithIds.put(com.mibelor.na.R.id.cd, 31);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_icon, 32);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_shade, 33);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_click, 34);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_click, 35);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_click, 36);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_pg, 37);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_duration_tip, 38);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_prop, 39);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_vip_grade, 40);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_prop, 41);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_explain, 42);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_prop_reward, 43);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_prop_reward_vip, 44);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_prop_reward_vip, 45);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_prop_reward_vip, 46);
        sViewsWithIds.put(com.mibelor.na.R.id.acc_info_container, 47);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_accelerate, 48);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_timeDelay, 49);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_loss, 50);
        sViewsWithIds.put(com.mibelor.na.R.id.small_progress_container, 51);
        sViewsWithIds.put(com.mibelor.na.R.id.small_progress, 52);
        sViewsWithIds.put(com.mibelor.na.R.id.circle_ad2, 53);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_anim_ad2, 54);
        sViewsWithIds.put(com.mibelor.na.R.id.cd_ad2, 55);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_icon_ad2, 56);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_shade_ad2, 57);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_pg_ad2, 58);
        sViewsWithIds.put(com.mibelor.na.R.id.ll_click_ad2, 59);
        sViewsWithIds.put(com.mibelor.na.R.id.iv_click_ad2, 60);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_click_ad2, 61);
        sViewsWithIds.put(com.mibelor.na.R.id.acc_info_container2, 62);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_acc_value2, 63);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_delay_value2, 64);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_loss_value2, 65);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_acc_text2, 66);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_delay_text2, 67);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_loss_text2, 68);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_acc_symbol, 69);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_delay_symbol, 70);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_loss_symbol, 71);
        sViewsWithIds.put(com.mibelor.na.R.id.tv_switch, 72);
        // Slot 73 is the last index of the 74-slot array requested below; a new entry with slot 74
        // or more needs that count raised too, or it falls outside the array.
        sViewsWithIds.put(com.mibelor.na.R.id.iv_scroll_down, 73);
    }

    /**
     * Slots 0 and 1 have no superclass field, so the two root layouts are kept here; both come
     * from tags rather than ids.
     */
    public final ConstraintLayout rootConstraintLayout;

    public final LinearLayout rootLinearLayout;

    /**
     * The -1 initializer runs after the superclass constructor returns, and any nonzero value
     * counts as a pending rebind; invalidateAll then sets 1 and executeBindings sets 0, all under
     * synchronized(this).
     */
    public long mDirtyFlags = -1L;

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    public GameAccelerateBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 74 is the size of the bindings array, one slot per index from 0 to 73 used below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 74, sIncludes, sViewsWithIds));
    }

    public GameAccelerateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's real class, or a ClassCastException is thrown here; an
        // empty slot passes through as null. Argument order follows the superclass parameter list,
        // not slot order: bindings[47] comes first because it is accInfoContainer.
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[47]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[62]
                , (android.widget.ImageView) bindings[5]
                , (androidx.cardview.widget.CardView) bindings[31]
                , (androidx.cardview.widget.CardView) bindings[12]
                , (androidx.cardview.widget.CardView) bindings[55]
                , (com.galtenor.kxqp.ui.widget.CircleView) bindings[29]
                , (com.galtenor.kxqp.ui.widget.CircleView) bindings[10]
                , (com.galtenor.kxqp.ui.widget.CircleView) bindings[53]
                , (android.widget.ImageView) bindings[7]
                , (android.view.View) bindings[3]
                , (android.view.View) bindings[4]
                , (android.widget.ImageView) bindings[30]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[54]
                , (android.widget.ImageView) bindings[35]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.ImageView) bindings[60]
                , (NiceImageView) bindings[32]
                , (NiceImageView) bindings[13]
                , (NiceImageView) bindings[56]
                , (android.widget.ImageView) bindings[45]
                , (android.widget.ImageView) bindings[25]
                , (android.widget.ImageView) bindings[73]
                , (NiceImageView) bindings[33]
                , (NiceImageView) bindings[14]
                , (NiceImageView) bindings[57]
                , (android.widget.ImageView) bindings[40]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[34]
                , (android.widget.LinearLayout) bindings[15]
                , (android.widget.LinearLayout) bindings[59]
                , (android.widget.LinearLayout) bindings[28]
                , (android.widget.LinearLayout) bindings[39]
                , (android.widget.LinearLayout) bindings[19]
                , (android.widget.LinearLayout) bindings[43]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.LinearLayout) bindings[44]
                , (android.widget.LinearLayout) bindings[24]
                , (android.widget.ScrollView) bindings[8]
                , (android.widget.FrameLayout) bindings[52]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[51]
                , (android.widget.TextView) bindings[69]
                , (android.widget.TextView) bindings[66]
                , (android.widget.TextView) bindings[63]
                , (android.widget.TextView) bindings[48]
                , (android.widget.TextView) bindings[36]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[61]
                , (android.widget.TextView) bindings[70]
                , (android.widget.TextView) bindings[67]
                , (android.widget.TextView) bindings[64]
                , (android.widget.TextView) bindings[38]
                , (android.widget.TextView) bindings[27]
                , (android.widget.TextView) bindings[42]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[50]
                , (android.widget.TextView) bindings[71]
                , (android.widget.TextView) bindings[68]
                , (android.widget.TextView) bindings[65]
                , (android.widget.TextView) bindings[37]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[58]
                , (android.widget.TextView) bindings[41]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[46]
                , (android.widget.TextView) bindings[26]
                , (android.widget.TextView) bindings[72]
                , (android.widget.TextView) bindings[49]
                , (android.widget.TextView) bindings[6]
        );
        // These tags only marked views for mapBindings; clearing them on llRoot and the two root
        // layouts leaves each view's tag free once the lookup is done.
        this.llRoot.setTag(null);
        this.rootConstraintLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootConstraintLayout.setTag(null);
        this.rootLinearLayout = (android.widget.LinearLayout) bindings[1];
        this.rootLinearLayout.setTag(null);
        // Stores this binding on the root view so it can later be fetched from that view, for
        // example through DataBindingUtil.getBinding.
        setRootTag(root);
        // Called last, after every field is assigned, because it can lead to executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps the flag consistent with hasPendingBindings and executeBindings called
        // from another thread; requestRebind runs outside it.
        synchronized (this) {
            this.mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including the initial -1, means a rebind is still due.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No expressions exist, so clearing the flag is the whole rebind and the views are
            // left as inflated.
            this.mDirtyFlags = 0x0L;
        }
    }

}
