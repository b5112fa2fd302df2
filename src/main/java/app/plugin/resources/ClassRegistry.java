/*
 * Maps an interface class to an implementation class and creates implementations by reflection;
 * register stores or replaces a mapping, and newInstanceOf builds one through its no-argument
 * constructor.
 */
package app.plugin.resources;

import java.util.HashMap;
import java.util.Map;

public class ClassRegistry {

    public static Map<Class<?>, Class<?>> implementations = new HashMap<>();

    /**
     *  获取指定类对象
     */
    public static <T> T newInstanceOf(Class<T> klass) {
        @SuppressWarnings("unchecked")
        Class<T> implClass = (Class<T>) implementations.get(klass);
        if(implClass != null) {
            try {
                return implClass.newInstance();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        // Returns null when nothing is registered or construction throws.
        return null;
    }

    public static void register(Class<?> interfaceClass, Class<?> implClass) {
        implementations.put(interfaceClass, implClass);
    }
}
