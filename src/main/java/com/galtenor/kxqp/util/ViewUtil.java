/*
 * Static helpers that report the last visible adapter position of a RecyclerView and a view's x/y
 * offset within its window or on the screen.
 */
package com.galtenor.kxqp.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ViewUtil extends com.galtenor.kxqp.util.resource.ViewUtil {

    /**
     * 获取RecyclerView的最后可见位置
     *
     * @param layoutManager 布局
     *
     * @return 最后可见位置，未知布局返回-1
     */
    public static int findRecyclerLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate the array, with one entry per span holding
            // that span's last visible position.
            int[] lastVisiblePositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            return findStaggeredMax(lastVisiblePositions);
        } else {
            // Also reached for a null manager, since instanceof is false on null.
            return -1;
        }

    }

    /**
     * Returns the largest entry, so {7, 12, 9} gives 12. The array must have at least one element,
     * because index 0 is read first.
     */
    public static int findStaggeredMax(int[] lastVisiblePositions) {
        int max = lastVisiblePositions[0];
        for (int value : lastVisiblePositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * 获取与窗口的位置
     * int[0]x，距离窗口左边的距离
     * int[1]y，距离窗口的顶部的距离
     */
    public static int[] measureWindowLocation(View view) {
        int location[] = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    /**
     * Each of these getters measures again, so reading x and y this way costs two location
     * lookups.
     */
    public static int getXInWindow(View view){
        return measureWindowLocation(view)[0];
    }

    public static int getYInWindow(View view){
        return measureWindowLocation(view)[1];
    }


    /**
     * 获取与屏幕的位置
     * int[0]x，距离屏幕左边的距离
     * int[1]y，距离屏幕的顶部的距离
     */
    public static int[] measureScreenLocation(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int getXOnScreen(View view){
        return measureScreenLocation(view)[0];
    }

    public static int getYOnScreen(View view){
        return measureScreenLocation(view)[1];
    }
}
