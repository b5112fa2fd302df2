/*
 * Puts a left gap of dpValue dp, converted to pixels, before every item except the first, so space
 * appears only between items.
 */
package com.galtenor.kxqp.ui.Itemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.util.AttrUtils

class HorizontalSpaceItemDecoration(val dpValue: Float): RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = AttrUtils.dp2pxInt(dpValue)
        }
    }
}
