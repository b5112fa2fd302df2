package ui.bindingadapter;

import androidx.databinding.adapters.TextViewBindingAdapter;

/** The text adapters of the permission rows' binding: those of TextViewBindingAdapter. */
public class TextBindingAdapter extends TextViewBindingAdapter {
}
