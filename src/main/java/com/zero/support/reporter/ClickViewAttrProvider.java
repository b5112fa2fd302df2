/*
 * Exposes a view's public no-argument methods as attributes: the key is taken as a method name and
 * invoked on the view by reflection.
 */
package com.zero.support.reporter;

import android.view.View;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class ClickViewAttrProvider implements AttrProvider {
    private final View view;
    public ClickViewAttrProvider(View view){
        this.view=view;
    }
    @Override
    public Object getAttrValue(String key) {
        if(view!=null){
            // Any failure, such as no public no-argument method of that name or an exception
            // thrown by it, is swallowed and gives null.
            try {
                Method method=view.getClass().getMethod(key);
                return method.invoke(view);
            } catch (Throwable ignored) {

            }
        }
        return null;
    }

    @Override
    public List<String> getSupportKeys() {
        return Collections.singletonList("view_property");
    }
}
