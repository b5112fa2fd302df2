/*
 * Puts a fixed top gap, converted from dp once at construction, above every item except the first
 * in the list.
 */
package app.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtils

class TopSpacing(dp: Float) : RecyclerView.ItemDecoration() {
    private val topOffset = DisplayUtils.dpToPxInt(dp)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = topOffset
        }
    }
}
