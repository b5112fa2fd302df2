package adapters;

import androidx.databinding.adapters.TextViewBindingAdapter;

/** The text adapters of the account bindings: those of TextViewBindingAdapter. */
public class TextBindingAdapter extends TextViewBindingAdapter {

    /** Hears the text after each edit. */
    public interface TextWatcherCallback extends TextViewBindingAdapter.AfterTextChanged {
    }
}
