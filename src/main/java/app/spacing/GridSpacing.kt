/*
 * Spaces a two-column grid: items after the first row get a top gap, and odd positions, the right
 * column, get a left gap, both converted from dp.
 */
package app.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtils

class GridSpacing(private val horizontalSpacing: Float, private val verticalSpacing: Float) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 1) {
            outRect.top = DisplayUtils.dpToPxInt(verticalSpacing)
        }

        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.left = 0
        } else {
            outRect.left = DisplayUtils.dpToPxInt(horizontalSpacing)
        }
    }
}
