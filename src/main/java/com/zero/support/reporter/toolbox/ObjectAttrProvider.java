/*
 * Exposes an arbitrary object's fields as attributes through Reporter's reflection helpers: keys
 * are the key set of its field holder map, copied into a new list, and each value is read by key.
 */
package com.zero.support.reporter.toolbox;

import com.zero.support.reporter.AttrProvider;
import com.zero.support.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

public class ObjectAttrProvider implements AttrProvider {

    private final Object object;

    public ObjectAttrProvider(Object o) {
        this.object = o;
    }

    @Override
    public Object getAttrValue(String key) {
        return Reporter.getReflectFieldValue(key, this.object);
    }

    @Override
    public List<String> getSupportKeys() {
        return new ArrayList<>(Reporter.getFieldHolder(this.object).keySet());
    }
}
