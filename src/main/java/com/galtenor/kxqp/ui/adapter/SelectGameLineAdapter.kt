/*
 * Feeds an AdapterView with game line choices, reusing rows through the convertView and tag
 * view-holder pattern. Each row shows the line name and a recommend badge, and the row equal to
 * SelectGameLineDialog.selectedArea gets the selected look. setUseSelectedStyle switches between a
 * filled highlight with a leading icon and a stroke outline with no icon. It does not notify, so
 * the change appears only when rows are next bound, for example after setItems.
 */
package com.galtenor.kxqp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.ShowAreaBean
import app.dialog.SelectGameLineDialog
import graphics.DrawableLoader
import app.util.DisplayUtils

class SelectGameLineAdapter(private var context: Context) : BaseAdapter() {

    /**
     * Caches the row's child views so a reused row skips findViewById.
     */
    inner class ViewHolder {
        lateinit var tvLineName: TextView
        lateinit var tvLineRecommend: TextView
        lateinit var cl_line_name: ConstraintLayout
        lateinit var itemView: View

    }

    private val items = mutableListOf<ShowAreaBean>()

    /**
     * When false, the selected row shows only a stroke background, and no icon or icon padding is
     * drawn on any row.
     */
    private var useSelectedStyle = true  //是否使用选中样式

    private val normalTextColor by lazy {
        Color.parseColor("#333333")
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * A null list clears the rows rather than keeping the old ones.
     */
    fun setItems(list: List<ShowAreaBean>?) {
        items.clear()
        list?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setUseSelectedStyle(useSelectedStyle: Boolean) {
        this.useSelectedStyle = useSelectedStyle
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView

        val holder = if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            // Inflating with a null parent ignores the layout params on the XML root, so the
            // AdapterView applies its own.
            val view = layoutInflater.inflate(R.layout.item_select_game_line, null)
            convertView = view
            ViewHolder().apply {
                tvLineName = view.findViewById(R.id.tv_line_name)
                tvLineRecommend = view.findViewById(R.id.tv_line_recommend)
                cl_line_name = view.findViewById(R.id.cl_line_name)
                itemView = view
                view.tag = this
            }

        } else {
            convertView.tag as ViewHolder
        }

        val item = getItem(position)
        holder.tvLineName.text = item.name
        // Any non-zero recommend value shows the badge.
        if (item.recommend != 0) {
            holder.tvLineRecommend.visibility = View.VISIBLE
        } else {
            holder.tvLineRecommend.visibility = View.GONE
        }
        // == calls equals in Kotlin, so ShowAreaBean's equality decides which row counts as
        // selected.
        val src = if (item == SelectGameLineDialog.selectedArea) {
            holder.tvLineName.setTextColor(if (useSelectedStyle) Color.WHITE else normalTextColor)
            holder.cl_line_name.setBackgroundResource(if (useSelectedStyle) R.drawable.bg_node_protection_cornor_6 else R.drawable.goods_blue_stroke_bg)
            R.drawable.icon_protection_selected
        } else {
            holder.tvLineName.setTextColor(normalTextColor)
            holder.cl_line_name.setBackgroundResource(R.drawable.line_default_bg)
            R.drawable.icon_protection_unselected
        }
        // setCompoundDrawables uses the bounds as given, so they are set explicitly to 10x12dp. A
        // null drawable clears any icon left on a reused row.
        val drawable = if (useSelectedStyle) DrawableLoader.loadDrawable(context,src) else null
        drawable?.setBounds(0, 0, DisplayUtils.dpToPxInt(10f), DisplayUtils.dpToPxInt(12f))
        holder.tvLineName.setCompoundDrawables(drawable, null, null, null)
        if (useSelectedStyle) {
            holder.tvLineName.compoundDrawablePadding = DisplayUtils.dpToPxInt(4f)
        } else {
            holder.tvLineName.compoundDrawablePadding = 0
        }

        // This is non-null here because either the reused view or the newly inflated one was
        // assigned.
        return convertView!!
    }
}
