package com.zero.support.common.widget.recycler.manager;

import android.view.View;

/**
 * Marks which adapter positions act as sticky headers; ViewSetup lets a view be prepared when it
 * takes that role and reset when it leaves it.
 */
public interface StickyHeaders {

    /**
     * Return true for any adapter position that represents a sticky header.
     * Return false for all other item types.
     */
    boolean isStickyHeader(int position);

    interface ViewSetup {
        /**
         * Called when the given view is to be used as a sticky header.
         */
        void setupStickyHeaderView(View stickyHeader);

        /**
         * Called when the given view was previously used as a sticky header and should be
         * reset back to its default state.
         */
        void teardownStickyHeaderView(View stickyHeader);
    }
}
