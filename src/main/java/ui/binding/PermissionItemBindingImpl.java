package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.galtenor.kxqp.ui.permission_setting.PermissionCell;

import ui.adapter.ItemViewHolder;
import ui.bindingadapter.TextBindingAdapter;
import ui.callback.ClickListenerImpl;

/**
 * Data binding for a permission row: shows the cell's texts and selected state, and sends clicks
 * on subtitleText to the cell together with the current click handler.
 */
public class PermissionItemBindingImpl extends PermissionItemBinding implements ClickListenerImpl.ClickRequestCallback {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    public final LinearLayout container;
    public final TextView titleText2;
    public final View.OnClickListener clickListener;
    // dirty flags: 0x1 cell.selected, 0x2 cell, 0x4 model, 0x8 cell property 5, 0x10 listener setup
    public long mDirtyFlags = -1L;

    public PermissionItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The root maps to four views: index 0 is the container, 1 is titleText2, and 2 and 3 are
        // passed to the parent constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public PermissionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed fields, matching local ids 0 (cell.selected) and 1 (cell) in
        // onFieldChange.
        super(bindingComponent, root, 2
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
        );
        this.titleText.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.titleText2 = (android.widget.TextView) bindings[1];
        this.titleText2.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new ClickListenerImpl(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is set alone because every block in executeBindings tests a mask that includes
            // it (0x1b, 0x13, 0x12, 0x1a, 0x10), so a full invalidation rebinds every view and
            // attaches the listener.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSelected((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeCell((PermissionCell) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeCell(PermissionCell Cell, int fieldId) {
        // Field id 0 means the whole cell changed and refreshes everything; id 5 sets 0x8, which
        // only re-reads cell.button.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSelected(ObservableBoolean Selected, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any id other than 9 or 6 returns false, telling the caller this binding does not hold
        // that variable.
        if (9 == variableId) {
            setClickHandler((ItemViewHolder) variable);
        } else if (6 == variableId) {
            setCell((PermissionCell) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setCell(@Nullable PermissionCell Cell) {
        // Re-registering local field 1 makes the new cell's changes reach onChangeCell and stops
        // observing the previous cell.
        updateRegistration(1, Cell);
        this.mModel = Cell;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model
        ItemViewHolder model = this.mHolder;
        // cell != null
        boolean cellJavaLangObjectNull = false;
        // cell
        PermissionCell cell = mModel;

        // A click before a cell is bound does nothing.
        cellJavaLangObjectNull = (cell) != (null);
        if (cellJavaLangObjectNull) {
            cell.onClickRequest(callbackArg_0, model);
        }
    }

    public void setClickHandler(@Nullable ItemViewHolder model) {
        // Only 0x4 is set, and no block in executeBindings tests it: onClick reads model at click
        // time, so no view needs rebinding.
        this.mHolder = model;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so changes arriving during binding set new
        // bits and cause another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String cellTitle = null;
        java.lang.String cellButton = null;
        java.lang.String cellDescription = null;
        // localize variables for thread safety
        // cell
        PermissionCell cell = mModel;
        // cell.selected
        ObservableBoolean cellSelected = null;

        boolean cellSelectedGet = false;
        // cell != null ? cell.title : null
        java.lang.String cellTitleJavaLangObjectNullCellTitle = null;
        // cell != null
        boolean cellJavaLangObjectNull = false;
        // cell != null ? cell.button : null
        java.lang.String cellButtonJavaLangObjectNullCellButton = null;
        // cell != null ? cell.description : null
        java.lang.String cellDescriptionJavaLangObjectNullCellDescription = null;

        if ((dirtyFlags & 0x1bL) != 0) {
            cellJavaLangObjectNull = (cell) != (null);

            if ((dirtyFlags & 0x13L) != 0) {
                if (cellJavaLangObjectNull) {
                    cellSelected = cell.getSelected();
                }
                // Called even when cell or its selected field is null, which drops the observer on
                // the previous ObservableBoolean.
                updateRegistration(0, cellSelected);

                if (cellSelected != null) {
                    // read cell.selected.get()
                    cellSelectedGet = cellSelected.get();
                }
            }
            // When cell is null the texts become null, clearing the views instead of keeping old
            // values.
            if ((dirtyFlags & 0x12L) != 0) {
                if (cellJavaLangObjectNull) {
                    // read cell.title
                    cellTitle = cell.getTitle();
                    // read cell.description
                    cellDescription = cell.getDescription();
                }
                // read cell != null ? cell.title : null
                cellTitleJavaLangObjectNullCellTitle = cellJavaLangObjectNull ? cellTitle : null;
                // read cell != null ? cell.description : null
                cellDescriptionJavaLangObjectNullCellDescription = cellJavaLangObjectNull ? cellDescription : null;
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (cellJavaLangObjectNull) {
                    // read cell.button
                    cellButton = cell.getButton();
                }
                // read cell != null ? cell.button : null
                cellButtonJavaLangObjectNullCellButton = cellJavaLangObjectNull ? cellButton : null;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x12L) != 0) {
            TextBindingAdapter.setText(this.titleText, cellDescriptionJavaLangObjectNullCellDescription);
            TextBindingAdapter.setText(this.titleText2, cellTitleJavaLangObjectNullCellTitle);
        }
        // Attached only on a full invalidation, since clickListener never changes.
        if ((dirtyFlags & 0x10L) != 0) {
            this.subtitleText.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // Falls back to false when cell or selected is null.
            this.subtitleText.setSelected(cellSelectedGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextBindingAdapter.setText(this.subtitleText, cellButtonJavaLangObjectNullCellButton);
        }
    }
}
