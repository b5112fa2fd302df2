/*
 * Builds comparators that order values by a sequence of selector keys, with null keys sorting
 * before non-null ones.
 */
package app.comparison

fun <T> compareBy(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    require(selectors.size > 0)
    return Comparator<T> { a, b -> compareWithSelectors(a, b, selectors) }
}

internal fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>

/**
 * The first selector whose keys differ decides: with selectors age then name, (30, "Bo") comes
 * before (30, "Cy") because the ages tie.
 */
internal fun <T> compareWithSelectors(a: T, b: T, selectors: Array<out (T) -> Comparable<*>?>): Int {
    for (selector in selectors) {
        val c = compareNullable(selector(a), selector(b))
        if (c != 0) return c
    }
    return 0
}

internal fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    return when {
        a === b -> 0
        a == null -> -1
        b == null -> 1
        else -> (a as Comparable<Any>).compareTo(b)
    }
}
