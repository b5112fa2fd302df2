/*
 * Shows a full-width tip card whose title, content, button text and colours come from a
 * LeadVipBean. Construction inflates the layout into the card itself. Clicks on the open-VIP
 * button and the close button both go through the card's own onClick, which forwards them to the
 * listener from setClickListener. That listener tells the two apart by the view it receives. show
 * fills in each field only when the bean's value is non-empty, so unset fields keep the layout's
 * text.
 */
package com.galtenor.kxqp.ui.widget.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.LeadVipBean
import log.Logger

class FullLineTipsCard(context: Context, attr: AttributeSet) :
        ConstraintLayout(context, attr), View.OnClickListener {
    var leadVipBean: LeadVipBean? = null
    /**
     * These lookups resolve only after initView has inflated the layout into this card, which init
     * does during construction.
     */
    private val openVipBtn: TextView by lazy { findViewById<TextView>(R.id.open_vip_button) }
    private val closeBtn: View by lazy { findViewById<View>(R.id.close_btn) }
    private val titleView: TextView by lazy { findViewById<TextView>(R.id.full_line_title) }
    private val contentView: TextView by lazy { findViewById<TextView>(R.id.full_line_content) }

    var mOnClickListener: View.OnClickListener? = null

    init {
        initView()
    }

    /**
     * Forwards clicks from both buttons. Nothing happens while no listener is set.
     */
    override fun onClick(v: View) {
        mOnClickListener?.onClick(v)
    }

    fun setClickListener(listener: View.OnClickListener) {
        mOnClickListener = listener
    }

    fun hide() {
        visibility = GONE
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_full_line_tips, this)
        openVipBtn.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
    }

    fun isShowing(): Boolean {
        return visibility == VISIBLE
    }

    /**
     * A null bean hides the card and leaves the previous leadVipBean in place.
     */
    fun show(bean: LeadVipBean?) {
        if (bean == null) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        leadVipBean = bean

        Logger.d(TAG, "show: leadVip=${leadVipBean}")
        if (!TextUtils.isEmpty(leadVipBean?.title)) {
            // The strings are parsed as HTML, so markup in the bean is rendered as styled text.
            titleView.text = Html.fromHtml(leadVipBean?.title)
        }
        if (!TextUtils.isEmpty(leadVipBean?.content)) {
            contentView.text = Html.fromHtml(leadVipBean?.content)
        }
        if (!TextUtils.isEmpty(leadVipBean?.button)) {
            openVipBtn.text = Html.fromHtml(leadVipBean?.button)
        }

        if (!TextUtils.isEmpty(leadVipBean?.background)) {
            // Color.parseColor accepts values such as "#FF8800" and throws on anything it cannot
            // parse. The cast throws if the background is not a GradientDrawable. Either failure
            // is printed and the colour stays as it was.
            try {
                val parseColor = Color.parseColor(leadVipBean?.background)
                (background as GradientDrawable).setColor(parseColor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(leadVipBean?.buttonBackground)) {
            try {
                val parseColor = Color.parseColor(leadVipBean?.buttonBackground)
                (openVipBtn.background as GradientDrawable).setColor(parseColor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val TAG = "FullLineTipsCard"
    }
}
