/*
 * Lets a CoordinatorLayout show or hide a ConstraintLayout bar depending on where an AppBarLayout
 * in the same parent ends. The coordinator asks layoutDependsOn which sibling to watch, then calls
 * onDependentViewChanged whenever that sibling moves, and the bar's visibility is switched there.
 */
package com.galtenor.kxqp.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class NavigationBarBehavior extends CoordinatorLayout.Behavior<ConstraintLayout> {

    public Context context;

    public NavigationBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                   @NonNull ConstraintLayout child, @NonNull View dependency) {
        // Only an AppBarLayout sibling triggers callbacks for this child.
        return dependency instanceof AppBarLayout;
    }


    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                          @NonNull ConstraintLayout child, @NonNull View dependency) {
        // Example: app bar bottom 300 and child bottom 500 shows the child; an app bar bottom of
        // 600 hides it with GONE.
        if (dependency.getBottom() <= child.getBottom()) {
            // Returning false when the visibility already matches tells the coordinator that
            // nothing changed; true is returned only after a real switch.
            if (child.getVisibility() == View.VISIBLE) return false;
            child.setVisibility(View.VISIBLE);
        } else {
            if (child.getVisibility() == View.GONE) return false;
            child.setVisibility(View.GONE);
        }
        return true;
    }

}
