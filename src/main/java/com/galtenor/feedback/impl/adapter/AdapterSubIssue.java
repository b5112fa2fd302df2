/*
 * Same single-selection behaviour as AdapterIssue, but inflates a different row layout, which must
 * also hold a tv_issue TextView.
 */
package com.galtenor.feedback.impl.adapter;

import android.content.Context;

import com.galtenor.feedback.R;

import java.util.Collection;

/**
 * 子问题子项布局adapter
 */
public class AdapterSubIssue extends AdapterIssue {

    public AdapterSubIssue(Context context, Collection<String> list, int selectedColor, int unselectedColor) {
        super(context, list, selectedColor, unselectedColor);
    }

    @Override
    protected int getLayout() {
        return R.layout.feedback_item_sub_issue;
    }
}
