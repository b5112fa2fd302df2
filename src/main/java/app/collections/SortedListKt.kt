/*
 * Lets a SortedList drive for-loops; each iterator() call starts a fresh SortedListIterator.
 */
package app.collections

import androidx.recyclerview.widget.SortedList

/**
 * 返回一个可遍历所有元素的 Iterable
 */
fun <T> SortedList<T>.asIterable() = object : Iterable<T> {

    override fun iterator(): Iterator<T> = SortedListIterator(this@asIterable)
}
