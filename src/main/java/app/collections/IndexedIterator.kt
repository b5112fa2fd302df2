/*
 * Walks indices from zero while below size(), fetching each item through getItem; next() throws
 * NoSuchElementException at the end.
 */
package app.collections

import java.util.NoSuchElementException

internal abstract class IndexedIterator<out T> : Iterator<T> {
    private var index = 0
    abstract fun getItem(index: Int): T
    abstract fun size(): Int

    override fun hasNext() = index < size()

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        return getItem(index++)
    }
}
