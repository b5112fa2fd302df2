/*
 * A LinearLayout that can be checked: it adds the platform's checked state to its drawable state,
 * so a state-list background can show the selection.
 */
package com.galtenor.kxqp.ui.vip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class VipCardView extends LinearLayout implements Checkable {
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    public boolean checked;

    public VipCardView(Context context) {
        super(context);
    }

    public VipCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the checked state can be merged in without growing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Drawable state is refreshed only on an actual change, so repeated calls with the same
        // value do no work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }


    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
