/*
 * Builds rectangular GradientDrawable backgrounds in code, either a linear gradient or a solid
 * color, with per-corner, uniform or stroked rounding. Every dp size is passed through
 * DisplayUtils before it reaches the drawable, and each call returns a new instance, so callers
 * can change one without touching another.
 */
package app.util

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object DrawableFactory {

    /**
     * 获取渐变背景Drawable
     */
    @JvmStatic
    fun createGradientDrawable(
        colorArray: IntArray,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM,
        topLeftCornerDp: Float = 0f,
        topRightCornerDp: Float = 0f,
        bottomRightCornerDp: Float = 0f,
        bottomLeftCornerDp: Float = 0f,
    ): Drawable {
        // The colors are spread along the given orientation; with the default TOP_BOTTOM the first
        // color sits at the top edge.
        val drawable = GradientDrawable(orientation, colorArray).apply {
            gradientType = GradientDrawable.LINEAR_GRADIENT
            shape = GradientDrawable.RECTANGLE

            // cornerRadii expects eight values, an x and a y radius per corner in the order
            // top-left, top-right, bottom-right, bottom-left, so each corner writes its converted
            // dp value twice and gets a circular arc; topLeftCornerDp = 8 fills radii[0] and
            // radii[1] with the same pixel value.
            val radii = FloatArray(8)
            radii[0] = DisplayUtils.dpToPx(topLeftCornerDp.toFloat())
            radii[1] = DisplayUtils.dpToPx(topLeftCornerDp.toFloat())
            radii[2] = DisplayUtils.dpToPx(topRightCornerDp.toFloat())
            radii[3] = DisplayUtils.dpToPx(topRightCornerDp.toFloat())
            radii[4] = DisplayUtils.dpToPx(bottomRightCornerDp.toFloat())
            radii[5] = DisplayUtils.dpToPx(bottomRightCornerDp.toFloat())
            radii[6] = DisplayUtils.dpToPx(bottomLeftCornerDp.toFloat())
            radii[7] = DisplayUtils.dpToPx(bottomLeftCornerDp.toFloat())
            cornerRadii = radii
        }
        return drawable
    }

    /**
     * 获取不同角度的圆角背景
     */
    @JvmStatic
    fun createCornerDrawable(
        color: Int,
        topLeftCornerDp: Float = 0f,
        topRightCornerDp: Float = 0f,
        bottomRightCornerDp: Float = 0f,
        bottomLeftCornerDp: Float = 0f
    ): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)

        // Same eight-slot layout as the gradient version; with every corner left at 0 the result
        // is a plain square-cornered fill.
        val radii = FloatArray(8)
        radii[0] = DisplayUtils.dpToPx(topLeftCornerDp.toFloat())
        radii[1] = DisplayUtils.dpToPx(topLeftCornerDp.toFloat())
        radii[2] = DisplayUtils.dpToPx(topRightCornerDp.toFloat())
        radii[3] = DisplayUtils.dpToPx(topRightCornerDp.toFloat())
        radii[4] = DisplayUtils.dpToPx(bottomRightCornerDp.toFloat())
        radii[5] = DisplayUtils.dpToPx(bottomRightCornerDp.toFloat())
        radii[6] = DisplayUtils.dpToPx(bottomLeftCornerDp.toFloat())
        radii[7] = DisplayUtils.dpToPx(bottomLeftCornerDp.toFloat())
        drawable.cornerRadii = radii

        return drawable
    }

    /**
     * 获取设置四个角圆角的背景
     */
    @JvmStatic
    fun createRadiusDrawable(
        backgroundColor: Int, cornerRadius: Int
    ): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(backgroundColor)
        // The Int dp radius is widened to Float, converted, and applied to all four corners at
        // once.
        drawable.cornerRadius = DisplayUtils.dpToPx(cornerRadius.toFloat())
        return drawable
    }

    /**
     * 获取带有描边和圆角的背景
     */
    @JvmStatic
    fun createStrokeDrawable(
        backgroundColor: Int,
        cornerRadius: Int,
        strokeColor: Int,
        strokeWidth: Float = 0.5f
    ): Drawable {
        // Same rounded fill as createRadiusDrawable, plus a border drawn in strokeColor.
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(backgroundColor)
        drawable.cornerRadius = DisplayUtils.dpToPx(cornerRadius.toFloat())
        // setStroke takes whole pixels, so the 0.5 dp default reaches it only after dpToPxInt
        // converts it to an Int, kept at one pixel at least so the border shows at any density.
        drawable.setStroke(maxOf(1, DisplayUtils.dpToPxInt(strokeWidth)), strokeColor)
        return drawable
    }


}
