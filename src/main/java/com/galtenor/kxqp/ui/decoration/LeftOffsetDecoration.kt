/*
 * Adds horizontal spacing between RecyclerView items, converting the spacing from dp to pixels.
 */
package com.galtenor.kxqp.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.util.DimenUtils

class LeftOffsetDecoration(private val spacing: Float): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // Every item except the first gets a left offset
        if (parent.getChildAdapterPosition(view) > 0) {
            // toInt truncates the pixel value, so a spacing that converts to 10.7 px gives a 10 px
            // offset.
            outRect.left = DimenUtils.dpToPx(spacing).toInt()
        }
    }
}
