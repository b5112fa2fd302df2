/*
 * Stand-in for androidx.databinding's ViewDataBinding (databinding-runtime is not served): the base
 * of the generated *Binding/*BindingImpl classes. It finds the tagged views of an inflated layout
 * (root tag "layout/NAME_0", bound views "binding_N", views listed by id, included layouts by their
 * root tag), watches the Observables and LiveData a binding registers, and runs executeBindings on
 * the main thread after a change, or at once through executePendingBindings.
 */
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public abstract class ViewDataBinding extends BaseObservable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    // per local field: the Observable or LiveData registered, and the callback that watches it
    private final Object[] watched;
    private final Object[] watchers;
    private ViewDataBinding containingBinding;
    private LifecycleOwner lifecycleOwner;
    private LifecycleEventObserver startWatcher;
    private boolean rebindPosted;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            rebindPosted = false;
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.watched = new Object[localFieldCount];
        this.watchers = new Object[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Runs the pending bindings now (those of the outermost binding, for an included one). */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
        } else {
            runOwnBindings();
        }
    }

    private void runOwnBindings() {
        MAIN.removeCallbacks(rebind);
        rebindPosted = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.runOwnBindings();
    }

    /** A change was recorded: bind on the main thread once the lifecycle owner (if any) is started. */
    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        if (lifecycleOwner != null
                && !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return; // startWatcher binds when the owner starts
        }
        synchronized (this) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        MAIN.post(rebind);
    }

    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.containingBinding = this;
        }
    }

    protected void setRootTag(View view) {
        view.setTag(com.mibelor.na.R.id.dataBinding, this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) {
            setRootTag(view);
        }
    }

    static ViewDataBinding getBinding(View view) {
        Object tag = view == null ? null : view.getTag(com.mibelor.na.R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** LiveData fields are observed while the owner is started; without an owner they are not watched. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (owner == lifecycleOwner) {
            return;
        }
        if (lifecycleOwner != null && startWatcher != null) {
            lifecycleOwner.getLifecycle().removeObserver(startWatcher);
        }
        for (int i = 0; i < watched.length; i++) {
            if (watched[i] instanceof LiveData) {
                ((LiveData<?>) watched[i]).removeObserver((Observer) watchers[i]);
            }
        }
        lifecycleOwner = owner;
        if (owner != null) {
            if (startWatcher == null) {
                startWatcher = (source, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        executePendingBindings();
                    }
                };
            }
            owner.getLifecycle().addObserver(startWatcher);
            for (int i = 0; i < watched.length; i++) {
                if (watched[i] instanceof LiveData) {
                    ((LiveData<?>) watched[i]).observe(owner, (Observer) watchers[i]);
                }
            }
        }
    }

    /** Watches observable as local field localFieldId; returns whether the registration changed. */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (watched[localFieldId] == observable) {
            return false;
        }
        unregisterFrom(localFieldId);
        if (observable != null) {
            Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    fieldChanged(localFieldId, sender, propertyId);
                }
            };
            watched[localFieldId] = observable;
            watchers[localFieldId] = callback;
            observable.addOnPropertyChangedCallback(callback);
        }
        return true;
    }

    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        if (watched[localFieldId] == liveData) {
            return false;
        }
        unregisterFrom(localFieldId);
        if (liveData != null) {
            Observer<Object> observer = value -> fieldChanged(localFieldId, liveData, 0);
            watched[localFieldId] = liveData;
            watchers[localFieldId] = observer;
            if (lifecycleOwner != null) {
                ((LiveData<Object>) liveData).observe(lifecycleOwner, observer);
            }
        }
        return true;
    }

    protected boolean unregisterFrom(int localFieldId) {
        Object old = watched[localFieldId];
        if (old instanceof Observable) {
            ((Observable) old).removeOnPropertyChangedCallback(
                    (Observable.OnPropertyChangedCallback) watchers[localFieldId]);
        } else if (old instanceof LiveData) {
            ((LiveData<?>) old).removeObserver((Observer) watchers[localFieldId]);
        }
        watched[localFieldId] = null;
        watchers[localFieldId] = null;
        return old != null;
    }

    private void fieldChanged(int localFieldId, Object sender, int fieldId) {
        if (watched[localFieldId] == sender && onFieldChange(localFieldId, sender, fieldId)) {
            requestRebind();
        }
    }

    /** Stops watching every field. */
    public void unbind() {
        for (int i = 0; i < watched.length; i++) {
            unregisterFrom(i);
        }
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    public static int safeUnbox(Integer value) {
        return value == null ? 0 : value;
    }

    public static long safeUnbox(Long value) {
        return value == null ? 0L : value;
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * The views of the layout under root that a binding reads, by slot: the root (tag
     * "layout/NAME_0"), views tagged "binding_N", views whose id viewsWithIds maps to a slot, and
     * the bindings of included layouts that includes lists for the slot of their parent.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        collectViews(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void collectViews(DataBindingComponent component, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return; // a layout already bound by its own binding
        }
        Object tag = view.getTag();
        int slot = -1;
        if (tag instanceof String) {
            String text = (String) tag;
            if (isRoot && text.startsWith("layout/")) {
                slot = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
            } else if (text.startsWith("binding_")) {
                slot = Integer.parseInt(text.substring("binding_".length()));
            }
        }
        if (slot >= 0) {
            if (bindings[slot] == null) {
                bindings[slot] = view;
            }
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int include = slot >= 0 && includes != null ? includes.find(slot, child.getTag()) : -1;
            if (include >= 0) {
                bindings[includes.indexes[slot][include]] =
                        DataBindingUtil.bind(component, child, includes.layoutIds[slot][include]);
            } else {
                collectViews(component, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /** The layouts included in each bound view: their names, binding slots and layout ids. */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }

        int find(int slot, Object childTag) {
            if (layouts[slot] == null || !(childTag instanceof String)) {
                return -1;
            }
            for (int i = 0; i < layouts[slot].length; i++) {
                if (childTag.equals("layout/" + layouts[slot][i] + "_0")) {
                    return i;
                }
            }
            return -1;
        }
    }
}
