package cell;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

import ui.adapter.ItemEventListener;
import ui.adapter.ItemViewHolder;

/** A list row that a binding layout shows, with an observable selected state. */
public class BaseCell extends BaseObservable implements ItemEventListener {

    private final ObservableBoolean selected = new ObservableBoolean();

    public ObservableBoolean getSelected() {
        return selected;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    @Override
    public void onItemClick(View view, ItemViewHolder holder) {
    }

    @Override
    public boolean onLongItemClick(View view, ItemViewHolder holder) {
        return false;
    }
}
