package callback;

import android.text.Editable;

import adapters.TextBindingAdapter;

/** A binding's text watcher: hands the edited text to the binding with the id of the expression. */
public final class TextChangeCallback implements TextBindingAdapter.TextWatcherCallback {

    public interface TextChangeListener {
        void afterTextChanged(int sourceId, Editable text);
    }

    private final TextChangeListener listener;
    private final int sourceId;

    public TextChangeCallback(TextChangeListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void afterTextChanged(Editable text) {
        listener.afterTextChanged(sourceId, text);
    }
}
