/*
 * Argument checks that throw IllegalArgumentException with "<name> must be specified" when a value
 * is null or empty.
 */
package com.galtenor.user.account.network.codec;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Preconditions {

    /**
     * 确保对象不为空。如果是字符串，此外确保字符串不为空。
     *
     * @param o         待判断对象
     * @param paramName 待判断对象名字.
     */
    public static void checkNotEmpty(Object o, String paramName) {
        if (o == null) {
            throw new IllegalArgumentException(paramName + " must be specified");
        }
        // Strings are trimmed first, so "  " fails as well as ""; any type not matched by these
        // checks passes.
        if (o instanceof String && o.toString().trim().length() == 0) {
            throw new IllegalArgumentException(paramName + " must be specified");
        }
        // Reflection covers arrays of any component type, primitives included, such as the byte
        // arrays AesEncryptor checks.
        if (o.getClass().isArray() && Array.getLength(o) == 0) {
            throw new IllegalArgumentException(paramName + " must be specified");
        }
        if (o instanceof Collection && ((Collection<?>)o).isEmpty()) {
            throw new IllegalArgumentException(paramName + " must be specified");
        }
        if (o instanceof Map && ((Map<?, ?>) o).isEmpty()) {
            throw new IllegalArgumentException(paramName + " must be specified");
        }
    }


}
