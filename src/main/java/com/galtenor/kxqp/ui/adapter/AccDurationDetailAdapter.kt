/*
 * Fills each row of a duration-detail list from a bean with its type label, creation time and a
 * "+N" amount. The amount gets the hour suffix only when the unit is exactly "hour"; any other
 * unit, including null, gets the day suffix.
 */
package com.galtenor.kxqp.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.AccDurationDetailBean

class AccDurationDetailAdapter(context: Context) : BaseGameAdapter<AccDurationDetailBean?>(context) {
    override fun getItemLayoutId(): Int {
        return R.layout.item_acc_duration_detail
    }

    override fun bindItem(holder: ViewCacheHolder, position: Int) {
        // Entries must be non-null, because the !! on the next line throws on a null bean.
        val bean = items[position]
        (holder.findView<View>(R.id.tv_watch_text) as TextView).text = bean!!.get_type_str
        (holder.findView<View>(R.id.tv_time) as TextView).text = bean.created_at
        (holder.findView<View>(R.id.tv_duration) as TextView).text =
            if ("hour" == bean.get_time_unit) "+" + bean.get_time_num + "小时" else "+" + bean.get_time_num + "天"
    }
}
