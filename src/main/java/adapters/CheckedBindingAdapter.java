package adapters;

import android.widget.CompoundButton;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

/** The checked-state adapters of the account bindings: those of CompoundButtonBindingAdapter. */
public class CheckedBindingAdapter extends CompoundButtonBindingAdapter {

    public static void setOnCheckedChangeListener(CompoundButton view, CompoundButton.OnCheckedChangeListener listener,
            InverseBindingListener attrChange) {
        setListeners(view, listener, attrChange);
    }
}
