package com.android.app.util.resource;

import android.view.View;

import com.mibelor.na.R;

/**
 * Finds views by id or id name, and routes clicks: setOnclick tags the view with a key (and data)
 * that the shared listener reads back under getKeyOnClick() and getDataOnClick().
 */
public class ViewUtil {

    public static <T extends View> T findViewById(int id, View root) {
        return root.findViewById(id);
    }

    public static <T extends View> T findViewById(String name, View root) {
        return root.findViewById(ResourceUtil.getId(root.getContext(), name));
    }

    public static void setOnclick(View view, View.OnClickListener listener, String key) {
        view.setTag(getKeyOnClick(), key);
        view.setOnClickListener(listener);
    }

    public static void setOnclick(View view, View.OnClickListener listener, String key, Object data) {
        view.setTag(getDataOnClick(), data);
        setOnclick(view, listener, key);
    }

    public static int getKeyOnClick() {
        return R.id.key_on_click;
    }

    public static int getDataOnClick() {
        return R.id.data_on_click;
    }
}
