/*
 * Clips an ImageView's drawing to a rectangle with 5 dp rounded corners. onMeasure and
 * onSizeChanged each rebuild rect to cover the view's full size. onDraw turns rect into a rounded
 * path, clips the canvas to it, and only then lets ImageView draw, so the image's corners are cut
 * away.
 */
package com.galtenor.kxqp.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import app.util.DisplayUtils

@SuppressLint("AppCompatCustomView")
class RoundCornerImageView : ImageView {
    val context_: Context
    /**
     * Clip bounds run from (0,0) to the view's size. They are assigned in onMeasure or
     * onSizeChanged, which a normal layout pass runs before the first draw.
     */
    lateinit var rect: RectF
    val path = Path()

    constructor(context: Context) : this(context, null, 0, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    /**
     * Every shorter constructor ends here. The one-argument form passes a null AttributeSet and
     * zero for both style arguments.
     */
    constructor(context_: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
        context_,
        attrs,
        defStyle,
        defStyleRes
    ) {
        this.context_ = context_
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.addRoundRect(
            rect, DisplayUtils.dpToPx(5.0f).toFloat(),
            DisplayUtils.dpToPx(5.0f).toFloat(), Path.Direction.CW
        )
        // Clipping must come before super.onDraw, because only drawing issued after clipPath is
        // limited to the rounded shape.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        rect = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect = RectF(0f, 0f, w.toFloat(), h.toFloat())
    }
}
