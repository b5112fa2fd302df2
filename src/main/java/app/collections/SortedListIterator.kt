/*
 * Adapts a RecyclerView SortedList to IndexedIterator, using the list's item lookup and size.
 */
package app.collections

import androidx.recyclerview.widget.SortedList

internal class SortedListIterator<out T>(val list: SortedList<out T>) : IndexedIterator<T>() {

    override fun getItem(index: Int) = list[index]

    override fun size() = list.size()
}
