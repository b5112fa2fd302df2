/*
 * Spaces a two-column grid. Items below the first row get verticalSpace dp on top, and
 * odd-position items, the right column, get horizontalSpace dp on the left.
 */
package com.galtenor.kxqp.ui.Itemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.util.AttrUtils

class HotSearchSpaceItemDecoration(private val horizontalSpace: Float, private val verticalSpace: Float) : RecyclerView.ItemDecoration() {

    /**
     * For example, position 3 is past index 1 and odd, so it gets both gaps; position 0 gets
     * neither.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        //列表数据大于两条，则调整顶部间距（为了实现两两一组，因为一行有2个item，所以是大于1）
        if (parent.getChildAdapterPosition(view) > 1) {
            outRect.top = AttrUtils.dp2pxInt(verticalSpace)
        }
        //偶数取0，奇数取设定的水平间距
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            //偶数
            outRect.left = 0
        } else {
            //奇数
            outRect.left = AttrUtils.dp2pxInt(horizontalSpace)
        }
    }
}
