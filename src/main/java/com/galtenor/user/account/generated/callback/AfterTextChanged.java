/*
 * Adapts the data-binding after-text-changed callback to one Listener method, passing along the
 * sourceId given at construction so that one listener can tell apart the several fields that share
 * it.
 */
package com.galtenor.user.account.generated.callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class AfterTextChanged implements TextViewBindingAdapter.AfterTextChanged {
    public interface Listener {
        void _internalCallbackAfterTextChanged(int ux, Editable outtext);
    }

    final Listener mListener;
    final int mSourceId;

    public AfterTextChanged(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void afterTextChanged(Editable outtext) {
        mListener._internalCallbackAfterTextChanged(mSourceId, outtext);
    }
}
