/*
 * Declares the search_fragment layout's views as final fields, plus the static entry points that
 * produce a binding. The inflate overloads inflate the layout through DataBindingUtil, and the
 * bind overloads attach to a view that already holds that layout. The constructor only stores the
 * thirteen views it is given; the subclass finds them in the view tree and passes them up in
 * parameter order. Overloads without a DataBindingComponent use DataBindingUtil's default
 * component.
 */
package com.mibelor.gspace.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mibelor.gspace.R;
import com.galtenor.kxqp.ui.widget.AccLRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

public abstract class SearchFragmentBinding extends ViewDataBinding {

    @NonNull
    public final EditText edSearchKey;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final LinearLayout llNoContent;

    @NonNull
    public final LinearLayout llSearchHistory;

    @NonNull
    public final ScrollView llSearchResult;

    @NonNull
    public final FrameLayout progressBar;

    @NonNull
    public final LRecyclerView searchHistory;

    @NonNull
    public final AccLRecyclerView searchResult;

    @NonNull
    public final RelativeLayout top;

    @NonNull
    public final TextView tvClearHostory;

    @NonNull
    public final TextView tvReportSearchLoss;

    @NonNull
    public final TextView tvSearch;

    @NonNull
    public final TextView tvSearchEmpty;

    /**
     * _localFieldCount goes to ViewDataBinding as the number of observer slots. The view
     * parameters must arrive in the same order the subclass passes its bindings slots.
     */
    protected SearchFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
    , EditText edSearchKey
    , ImageView ivBack
    , LinearLayout llNoContent
    , LinearLayout llSearchHistory
    , ScrollView llSearchResult
    , FrameLayout progressBar
    , LRecyclerView searchHistory
    , AccLRecyclerView searchResult
    , RelativeLayout top
    , TextView tvClearHostory
    , TextView tvReportSearchLoss
    , TextView tvSearch
    , TextView tvSearchEmpty
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.edSearchKey = edSearchKey;
        this.ivBack = ivBack;
        this.llNoContent = llNoContent;
        this.llSearchHistory = llSearchHistory;
        this.llSearchResult = llSearchResult;
        this.progressBar = progressBar;
        this.searchHistory = searchHistory;
        this.searchResult = searchResult;
        this.top = top;
        this.tvClearHostory = tvClearHostory;
        this.tvReportSearchLoss = tvReportSearchLoss;
        this.tvSearch = tvSearch;
        this.tvSearchEmpty = tvSearchEmpty;
    }
    @NonNull
    public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, the same as the two-argument overload below.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With a null parent and attach set to false, the root is not added anywhere, and
        // LayoutInflater does not resolve its layout params against a parent; the caller adds the
        // view itself.
        return DataBindingUtil.inflate(inflater, R.layout.search_fragment, null, false, bindingComponent);
    }

    @NonNull
    public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // With attachToParent true, the root is added to parent, and the returned binding still
        // refers to the inflated views.
        return DataBindingUtil.inflate(inflater, R.layout.search_fragment, parent, attachToParent, bindingComponent);
    }

    public static SearchFragmentBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SearchFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // ViewDataBinding.bind builds the binding for the search_fragment layout id. The cast
        // depends on the view being the root of that layout.
        return (SearchFragmentBinding)bind(bindingComponent, view, R.layout.search_fragment);
    }

}
