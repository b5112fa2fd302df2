package callback;

import android.view.View;

/** A binding's click listener: hands the click to the binding with the id of the view's expression. */
public final class ClickCallbackListener implements View.OnClickListener {

    public interface ClickCallback {
        void onClick(int sourceId, View view);
    }

    private final ClickCallback callback;
    private final int sourceId;

    public ClickCallbackListener(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onClick(sourceId, view);
    }
}
