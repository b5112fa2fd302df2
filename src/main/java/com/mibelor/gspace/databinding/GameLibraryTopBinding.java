/*
 * Declares the typed view handles for the game_library_top layout: four images, two
 * RelativeLayouts, a title text and a plain View. The constructor assigns each once, and each is
 * marked non-null. Every inflate and bind overload routes to a data-binding call keyed by
 * game_library_top. Each substitutes the default component when none is passed and casts the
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

import com.mibelor.gspace.R;

public abstract class GameLibraryTopBinding extends ViewDataBinding {
  @NonNull
  public final ImageView applyIv;

  @NonNull
  public final RelativeLayout gameLibraryTop;

  @NonNull
  public final ImageView icAssistant;

  @NonNull
  public final ImageView icDownload;

  @NonNull
  public final ImageView icSearch;

  @NonNull
  public final RelativeLayout rlDownload;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vTipDownload;

  /**
   * Arguments arrive in alphabetical field order, which the generated subclass must follow when it
   * casts its slots.
   */
  protected GameLibraryTopBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView applyIv, RelativeLayout gameLibraryTop, ImageView icAssistant,
      ImageView icDownload, ImageView icSearch, RelativeLayout rlDownload, TextView tvTitle,
      View vTipDownload) {
    super(_bindingComponent, _root, _localFieldCount);
    this.applyIv = applyIv;
    this.gameLibraryTop = gameLibraryTop;
    this.icAssistant = icAssistant;
    this.icDownload = icDownload;
    this.icSearch = icSearch;
    this.rlDownload = rlDownload;
    this.tvTitle = tvTitle;
    this.vTipDownload = vTipDownload;
  }

  @NonNull
  public static GameLibraryTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GameLibraryTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent component) {
    // attachToRoot decides whether the inflated tree is added to root; root may be null.
    return (GameLibraryTopBinding) DataBindingUtil.inflate(inflater, R.layout.game_library_top, root, attachToRoot, component);
  }

  @NonNull
  public static GameLibraryTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates detached with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GameLibraryTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Passes a null parent and false, so the returned root is not attached anywhere.
    return (GameLibraryTopBinding) DataBindingUtil.inflate(inflater, R.layout.game_library_top, null, false, component);
  }

  public static GameLibraryTopBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static GameLibraryTopBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Binds an existing view tree that was inflated from game_library_top.
    return (GameLibraryTopBinding)bind(component, view, R.layout.game_library_top);
  }
}
