/*
 * Stand-in for the one-tap login SDK (see FlyVerify): views to add to its authorization page,
 * kept for a page that is never shown here.
 */
package cn.fly.verify;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomUIRegister {
    static final List<View> views = new ArrayList<>();

    public static void addCustomizedUi(List<View> customViews, Object listener) {
        views.clear();
        views.addAll(customViews);
    }
}
