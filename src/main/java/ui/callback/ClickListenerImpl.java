package ui.callback;

import android.view.View;

/** A binding's click listener: hands the click to the binding with the id of the view's expression. */
public final class ClickListenerImpl implements View.OnClickListener {

    public interface ClickRequestCallback {
        void onClick(int sourceId, View view);
    }

    private final ClickRequestCallback callback;
    private final int sourceId;

    public ClickListenerImpl(ClickRequestCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onClick(sourceId, view);
    }
}
