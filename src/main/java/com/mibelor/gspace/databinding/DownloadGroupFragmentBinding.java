/*
 * Declares the typed view handles for the download_group_fragment layout: a back image, a tab
 * strip, a title, a top bar, a try text and a view pager. The constructor stores each one once,
 * and none is null. Every static inflate and bind overload ends in a data-binding call keyed by
 * that layout id. Each supplies the default component when the caller gives none and casts the
 * result to this type.
 */
package com.mibelor.gspace.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.gspace.R;
import com.galtenor.kxqp.ui.widget.PagerSlidingTabStrip;

public abstract class DownloadGroupFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final PagerSlidingTabStrip tabLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout top;

  @NonNull
  public final TextView tvTry;

  @NonNull
  public final ViewPager viewPager;

  /**
   * _localFieldCount goes straight to the base class; the six views arrive in the same order as
   * the fields.
   */
  protected DownloadGroupFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, PagerSlidingTabStrip tabLayout, TextView title, RelativeLayout top,
      TextView tvTry, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.tabLayout = tabLayout;
    this.title = title;
    this.top = top;
    this.tvTry = tvTry;
    this.viewPager = viewPager;
  }

  @NonNull
  public static DownloadGroupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in DataBindingUtil's default component and keeps the caller's parent and attach
    // choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DownloadGroupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent component) {
    return (DownloadGroupFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.download_group_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static DownloadGroupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DownloadGroupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return (DownloadGroupFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.download_group_fragment, null, false, component);
  }

  public static DownloadGroupFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static DownloadGroupFragmentBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Meant for a view already inflated from download_group_fragment; the layout id tells the base
    // class which binding to create.
    return (DownloadGroupFragmentBinding)bind(component, view, R.layout.download_group_fragment);
  }
}
