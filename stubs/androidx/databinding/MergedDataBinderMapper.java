/*
 * Stand-in for androidx.databinding's MergedDataBinderMapper (databinding-runtime is not served):
 * asks each module mapper, and the mappers they depend on, in turn. A module mapper may be named
 * by class; it joins once that class is present.
 */
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MergedDataBinderMapper extends DataBinderMapper {

    private final List<DataBinderMapper> mappers = new ArrayList<>();
    private final Set<Class<?>> added = new HashSet<>();
    private final List<String> named = new ArrayList<>();

    public synchronized void addMapper(DataBinderMapper mapper) {
        if (added.add(mapper.getClass())) {
            mappers.add(mapper);
            for (DataBinderMapper dependency : mapper.collectDependencies()) {
                addMapper(dependency);
            }
        }
    }

    protected synchronized void addMapper(String className) {
        named.add(className);
    }

    private synchronized List<DataBinderMapper> all() {
        for (String className : new ArrayList<>(named)) {
            try {
                addMapper((DataBinderMapper) Class.forName(className).getDeclaredConstructor().newInstance());
                named.remove(className);
            } catch (ClassNotFoundException notBuilt) {
                // that module is not part of this build
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(className, e);
            }
        }
        return new ArrayList<>(mappers);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        for (DataBinderMapper mapper : all()) {
            ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        for (DataBinderMapper mapper : all()) {
            ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
