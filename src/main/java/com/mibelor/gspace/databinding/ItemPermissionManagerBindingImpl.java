/*
 * Binds one permission list row to a PermissionCell and an ItemViewHolder. Setters and observable
 * callbacks record what changed as bits in mDirtyFlags, and a later executeBindings pass reads the
 * cell and updates only the title, description and request views those bits cover. The cell and
 * its selected ObservableBoolean are observed in local slots 1 and 0, so their change events come
 * back through onFieldChange. A click on the request view goes through mCallback1 to
 * _internalCallbackOnClick, which hands the view and the current holder to the cell.
 */
package com.mibelor.gspace.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemPermissionManagerBindingImpl extends ItemPermissionManagerBinding implements com.mibelor.gspace.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // flag bits: 0x1 data.selected, 0x2 data, 0x4 holder, 0x8 data.button, 0x10 invalidate all
    private long mDirtyFlags = -1L;

    public ItemPermissionManagerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the four tagged views into slots 0 to 3: 0 is the root, 1 the
        // title, 2 the request view and 3 the description. No includes or id-only views are mapped
        // because both tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemPermissionManagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 reserves observer slot 0 for data.selected and slot 1 for data.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
        );
        // Clears the tag that mapBindings used to find each view.
        this.description.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.request.setTag(null);
        setRootTag(root);
        mCallback1 = new com.mibelor.gspace.generated.callback.OnClickListener(this, 1);
        // Runs after every field is assigned, so the first pass sets all views, including the
        // click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x10 rather than OR-ing it in; 0x10 is part of every mask in
                // executeBindings, so the next pass redoes all views.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings swaps the flags to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 12 selects data and id 13 selects holder; any other id sets nothing and
        // returns false.
        if (12 == variableId) {
            setData((com.galtenor.kxqp.ui.permission_setting.PermissionCell) variable);
        }
        else if (13 == variableId) {
            setHolder((com.zero.support.common.widget.recycler.ItemViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.galtenor.kxqp.ui.permission_setting.PermissionCell Data) {
        // Moves observer slot 1 onto the new cell, so the cell's property changes reach
        // onChangeData.
        updateRegistration(1, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        // Schedules a later executeBindings pass instead of touching views here, so several setter
        // calls can share one pass.
        super.requestRebind();
    }
    @Override
    public void setHolder(@Nullable com.zero.support.common.widget.recycler.ItemViewHolder Holder) {
        // The holder gets no observer, and its bit 0x4 is in no mask of executeBindings; it is
        // read only when a click happens.
        this.mHolder = Holder;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for selected, 1 for the cell.
        // Returning true marks that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeDataSelected((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeData((com.galtenor.kxqp.ui.permission_setting.PermissionCell) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataSelected(androidx.databinding.ObservableBoolean DataSelected, int fieldId) {
        // Only field id 0 counts; any other id returns false and leaves the views alone.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeData(com.galtenor.kxqp.ui.permission_setting.PermissionCell Data, int fieldId) {
        // Field 0 marks the whole cell (0x2), while field 11 marks only the button (0x8). For
        // example, if only field 11 fires, the flags are 0x8: the 0x1a mask matches, so only the
        // button text is rebound, and the 0x12 and 0x13 blocks are skipped.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so changes that arrive during binding set
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataTitle = null;
        java.lang.String dataButton = null;
        java.lang.String dataDescription = null;
        androidx.databinding.ObservableBoolean dataSelected = null;
        com.galtenor.kxqp.ui.permission_setting.PermissionCell data = mData;
        com.zero.support.common.widget.recycler.ItemViewHolder holder = mHolder;
        boolean dataSelectedGet = false;

        // 0x1b covers every bit that needs a value read from data; a pass where only the holder
        // bit 0x4 is set skips all reads.
        if ((dirtyFlags & 0x1bL) != 0) {

                if ((dirtyFlags & 0x1aL) != 0) {
                    if (data != null) {
                        // read data.button
                        dataButton = data.getButton();
                    }
                }
                if ((dirtyFlags & 0x12L) != 0) {
                    if (data != null) {
                        // read data.title
                        dataTitle = data.getTitle();
                        // read data.description
                        dataDescription = data.getDescription();
                    }
                }
                // Slot 0 is re-registered whenever selected may have changed, so a cell that
                // returns a different ObservableBoolean is followed. With null data, null is
                // registered and the selected state falls back to false.
                if ((dirtyFlags & 0x13L) != 0) {
                    if (data != null) {
                        // read data.selected
                        dataSelected = data.getSelected();
                    }
                    updateRegistration(0, dataSelected);

                    if (dataSelected != null) {
                        // read data.selected.get()
                        dataSelectedGet = dataSelected.get();
                    }
                }
        }
        // When data is null, both the title and description get null text.
        if ((dirtyFlags & 0x12L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, dataDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, dataTitle);
        }
        // The listener is attached only on a full rebind. It needs no re-attaching when data
        // changes, because the callback reads mData at click time.
        if ((dirtyFlags & 0x10L) != 0) {

            this.request.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            this.request.setSelected(dataSelectedGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.request, dataButton);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // holder
        com.zero.support.common.widget.recycler.ItemViewHolder holder = mHolder;
        // data != null
        boolean dataJavaLangObjectNull = false;
        // data
        com.galtenor.kxqp.ui.permission_setting.PermissionCell data = mData;



        // With null data the click is ignored; the holder is passed on as is and may be null.
        dataJavaLangObjectNull = (data) != (null);
        if (dataJavaLangObjectNull) {
            data.onClickRequest(callbackArg_0, holder);
        }
    }
}
