package com.galtenor.kxqp.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.util.DimenUtils

/**
 * Two-column grid. Positions 0 and 1 form the first row and get no top offset. Even positions sit
 * in the left column.
 */
class GridSpacingDecoration(private val leftSpacing: Float, private val topSpacing: Float): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // Two columns: rows after the first get a top offset, the right column gets a left offset
        if (parent.getChildAdapterPosition(view) > 1) {
            outRect.top = DimenUtils.dpToPxInt(topSpacing)
        }
        // A view with no adapter position (-1) gives -1 % 2 == -1, so it falls to the else branch
        // and gets leftSpacing.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.left = 0
        }else{
            outRect.left = DimenUtils.dpToPxInt(leftSpacing)
        }
    }
}
