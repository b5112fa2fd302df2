/*
 * Shows watch-video reward tiers as a stepped progress track. Each tier's watch_num is a
 * cumulative video count, and selectedPosition is compared against those counts rather than used
 * as a list index. Each row's bar covers the span from the previous tier's count up to its own.
 * The dot before a tier switches to the highlighted drawable once the value exceeds the previous
 * tier's count.
 */
package com.galtenor.kxqp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.WatchVideoBean
import kotlin.math.max
import kotlin.math.min

/**
 * 观看视频列表的适配器
 */
class WatchVideoAdapter(
    context: Context, private val highlightCount: Boolean
) : BaseGameAdapter<WatchVideoBean>(context) {

    /**
     * This is compared with watch_num counts; setSelectedPosition redraws every row.
     */
    private var selectedPosition = 0

    /**
     * Unknown or null units fall back to hours.
     */
    fun formatWatchTime(bean: WatchVideoBean): String {
        return when (bean.watch_time_unit) {
            "day" -> "+" + bean.watch_time + "天"
            "month" -> "+" + bean.watch_time + "月"
            "year" -> "+" + bean.watch_time + "年"
            else -> "+" + bean.watch_time + "小时"
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_watch_video
    }

    override fun bindItem(holder: ViewCacheHolder, position: Int) {
        val watchVideoBean = items[position]!!

        val tvAddTime = holder.findView<TextView>(R.id.tv_add_time)
        tvAddTime.text = formatWatchTime(watchVideoBean)

        val tvVideoCount = holder.findView<TextView>(R.id.tv_video_count)
        tvVideoCount.text = watchVideoBean.watch_num.toString() + "个视频"

        // The first tier's span starts from zero.
        val previousWatchNum = if (position == 0) 0 else items[position - 1]!!.watch_num

        val viewDot = holder.findView<View>(R.id.view_dot)
        // The dot is hidden on the first row because there is no earlier tier to connect to.
        viewDot.visibility = if (position > 0) View.VISIBLE else View.GONE
        viewDot.setBackgroundResource(
            if (selectedPosition > previousWatchNum) {
                R.drawable.bg_corner4_577af8
            } else {
                R.drawable.bg_corner4_eeeeee
            }
        )

        // Example: tiers of 3 and 5 videos with selectedPosition 4. The second row gets max 2 and
        // progress min(max(4-3, 0), 2) = 1, and its dot is highlighted because 4 > 3. The clamp
        // keeps progress between 0 and the span.
        val maxProgress = watchVideoBean.watch_num - previousWatchNum
        val progress = min(max(selectedPosition - previousWatchNum, 0), maxProgress)
        val pgBar = holder.findView<ProgressBar>(R.id.pg_bar)
        pgBar.max = maxProgress
        pgBar.progress = progress
        // highlightCount is fixed for the adapter and chooses white or dark count text for every
        // row.
        if (highlightCount) {
            tvVideoCount.setTextColor(Color.WHITE)
        } else {
            tvVideoCount.setTextColor(Color.parseColor("#333333"))
        }
    }
}
