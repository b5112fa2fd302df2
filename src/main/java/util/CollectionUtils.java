/*
 * Null-tolerant emptiness check that treats a null collection as empty.
 */
package util;

import java.util.Collection;

public class CollectionUtils {
    public static <T> boolean isEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }
}
