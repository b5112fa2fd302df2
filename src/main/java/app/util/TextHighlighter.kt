/*
 * Colors the first occurrence of a substring within a TextView's current text.
 */
package app.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

object TextHighlighter {

    @JvmStatic
    fun highlightText(tv: TextView, text: String, color: Int) {
        // toString drops any spans already on the text, so earlier highlights are lost when the
        // text is replaced.
        val content = tv.text.toString()
        val spannableStr = SpannableString(content)
        val span = ForegroundColorSpan(color)
        val start = content.indexOf(text)
        // When the substring is not found, the view is left unchanged.
        if (start < 0) return
        spannableStr.setSpan(span, start, start + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = spannableStr
    }
}
