package watcher;

import android.text.TextWatcher;

/**
 * TextWatcher bases for callers that need one of its callbacks only.
 */
public final class TextWatchers {

    private TextWatchers() {
    }

    /**
     * Leaves the before and on callbacks empty; subclasses give afterTextChanged.
     */
    public abstract static class AfterTextChangedWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
