/*
 * Adapts data binding's after-text-changed hook to a callback that also gets a fixed position,
 * letting one handler tell many bound text fields apart.
 */
package com.galtenor.user.account.listener;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class IndexedTextWatcher implements TextViewBindingAdapter.AfterTextChanged {

    public interface TextChangedCallback {
        void onTextChanged(int position, Editable editable);
    }

    final TextChangedCallback callback;
    final int index;

    public IndexedTextWatcher(TextChangedCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reports the construction-time index together with the edited text.
        callback.onTextChanged(index, s);
    }
}
