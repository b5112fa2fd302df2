/*
 * Rejects a missing or empty argument by throwing IllegalArgumentException with "<name> must be
 * specified". Null, whitespace-only strings, zero-length arrays, empty collections and empty maps
 * fail, and any other object passes.
 */
package com.galtenor.kxqp.gs.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ArgumentValidator {

    /**
     * 校验参数不为空
     *
     * @param argument 待校验的参数
     * @param name     参数名称
     */
    public static void requireNotEmpty(Object argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " must be specified");
        }

        // Strings are trimmed first, so whitespace-only text fails too.
        if (argument instanceof String) {
            String s = argument.toString();
            if (s.trim().length() == 0) {
                throw new IllegalArgumentException(name + " must be specified");
            }
        }

        // Array.getLength works for primitive arrays too, so new int[0] fails.
        if (argument.getClass().isArray() && Array.getLength(argument) == 0) {
            throw new IllegalArgumentException(name + " must be specified");
        }

        if (argument instanceof Collection) {
            Collection collection = (Collection) argument;
            if (collection.isEmpty()) {
                throw new IllegalArgumentException(name + " must be specified");
            }
        }

        if (argument instanceof Map) {
            Map map = (Map) argument;
            if (map.isEmpty()) {
                throw new IllegalArgumentException(name + " must be specified");
            }
        }
    }
}
