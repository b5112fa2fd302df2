/*
 * Maps a layout resource id to the data-binding class for its inflated view. A static
 * SparseIntArray turns each of three layout ids into a small local constant. getDataBinder
 * switches on that constant and checks the root view's tag before building the matching binding.
 * collectDependencies lists further mappers that can be consulted for layouts this one does not
 * know.
 */
package com.mibelor.gspace;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mibelor.na.R;

import java.util.ArrayList;
import java.util.List;

import com.mibelor.gspace.databinding.GameLibraryTopBindingImpl;

import ui.binding.GameAccelerateBindingImpl;
import ui.binding.PermissionItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYGAMELAUNCH = 1;

    private static final int LAYOUT_ITEMPERMISSIONMANAGER = 2;

    private static final int LAYOUT_GAMELIBRARYTOP = 3;

    /**
     * Keyed by layout resource id. SparseIntArray.get returns 0 for a missing key, which is why
     * the local constants start at 1 and lookups are tested for greater than zero.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_game_launch, LAYOUT_ACTIVITYGAMELAUNCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_permission_manager, LAYOUT_ITEMPERMISSIONMANAGER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.game_library_top, LAYOUT_GAMELIBRARYTOP);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, the id of game_library_top yields 3, while any unknown layout yields 0 and
        // falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYGAMELAUNCH: {
                    // The tag must equal the string recorded for the layout's root exactly. A view
                    // whose tag differs raises IllegalArgumentException rather than getting a
                    // mismatched binding.
                    if ("layout/activity_game_launch_0".equals(tag)) {
                        return new GameAccelerateBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_game_launch is invalid. Received: " + tag);
                }
                case LAYOUT_ITEMPERMISSIONMANAGER: {
                    if ("layout/item_permission_manager_0".equals(tag)) {
                        return new PermissionItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_permission_manager is invalid. Received: " + tag);
                }
                case LAYOUT_GAMELIBRARYTOP: {
                    if ("layout/game_library_top_0".equals(tag)) {
                        return new GameLibraryTopBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for game_library_top is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Guards the views[0] access below, so a null or empty array returns null instead of
        // throwing.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.galtenor.user.account.DataBinderMapperImpl());
        result.add(new com.zero.support.DataBinderMapperImpl());
        return result;
    }
}
