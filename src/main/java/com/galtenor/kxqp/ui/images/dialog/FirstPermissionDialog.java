/*
 * Shows a full-width permission prompt anchored to the bottom of the screen, with a heading, a
 * vertical list of permission entries and an OK button. The heading comes from setTitle when a
 * title was set. Otherwise it comes from a string picked by the PermissionActionView's switch
 * state and the number of entries. Pressing OK hands the current entry list back to the
 * PermissionActionView, which decides what to check. notifyDialog swaps in a new list once the
 * views exist.
 */
package com.galtenor.kxqp.ui.images.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.permission.PermissionAdapter;
import com.galtenor.kxqp.gs.util.permission.PermissionBean;

import java.util.List;

public class FirstPermissionDialog extends PermissionBaseDialog {
    private static final String TAG = "FirstPermissionDialog";
    /**
     * This list is shared by the adapter and the OK handler, and notifyDialog replaces it.
     */
    public List<PermissionBean> mPermissionBeanList;
    public PermissionActionView mPermissionActionView;
    public RecyclerView mRecyclerView;
    public PermissionAdapter mPermissionAdapter;
    public TextView mTextView;
    /**
     * Read only in initView, which runs from onCreate, so setTitle has to be called before the
     * dialog is first shown to take effect.
     */
    private String mTitle;

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public FirstPermissionDialog(Context context, List<PermissionBean> permissionBeanList, PermissionActionView permissionActionView) {
        super(context);
        mPermissionBeanList = permissionBeanList;
        mPermissionActionView = permissionActionView;
    }

    @Override
    public int getLayoutName() {
        return R.layout.permission_get_dialog_layout_v2;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerview);
        mTextView = findViewById(R.id.top_title_tv);

        // Heading choice when no title is set: switch on with 3 entries gives
        // permission_first_need_off_2, while a single entry or a null list gives
        // permission_first_need_off. Switch off gives permission_first_need_on. With no action
        // view, the heading keeps whatever text the layout gives it.
        if (TextUtils.isEmpty(mTitle)) {
            if(mPermissionActionView != null){
                if(mPermissionActionView.getSwitch()){
                    boolean moreThanTwo = mPermissionBeanList != null && mPermissionBeanList.size() > 1;
                    int resId = moreThanTwo ? R.string.permission_first_need_off_2 : R.string.permission_first_need_off;
                    mTextView.setText(mContext.getString(resId));
                }else {
                    mTextView.setText(mContext.getString(R.string.permission_first_need_on));
                }
            }
        } else {
            mTextView.setText(mTitle);
        }

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a list passed to notifyDialog later is the
                // one handed over.
                mPermissionActionView.checkPermissions(mPermissionBeanList);
            }
        });
        // The adapter is built here because the RecyclerView only exists after the layout is
        // inflated in onCreate.
        mPermissionAdapter = new PermissionAdapter(mContext, mPermissionBeanList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mPermissionAdapter);
    }

    @Override
    public boolean getOutCancel() {
        return true;
    }

    @Override
    public boolean getCancel() {
        return true;
    }

    @Override
    public int getWidth() {
        // Overrides the base class's inset width so the sheet spans the whole screen.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The host supplies the switch flag that picks the heading and receives the entry list when OK
     * is pressed.
     */
    public interface PermissionActionView {
        void checkPermissions(List<PermissionBean> permissionBeanList);

        boolean getSwitch();
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public void setPermissionActionView(PermissionActionView permissionActionView) {
        mPermissionActionView = permissionActionView;
    }

    /**
     * Uses mRecyclerView, which is assigned only in initView, so this must be called after the
     * dialog has been created. A fresh adapter replaces the old one rather than mutating it.
     */
    public void notifyDialog(List<PermissionBean> permissionBeanList) {
        mPermissionBeanList = permissionBeanList;
        mPermissionAdapter = new PermissionAdapter(mContext, mPermissionBeanList);
        mRecyclerView.setAdapter(mPermissionAdapter);
        mPermissionAdapter.notifyDataSetChanged();
    }
}
