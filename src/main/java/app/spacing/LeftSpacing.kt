/*
 * Adds a left gap, given in dp, before every item except the first, so the items are spaced apart
 * along a row.
 */
package app.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtils

class LeftSpacing(private val spacing: Float) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = DisplayUtils.dpToPxInt(spacing)
        }
    }
}
