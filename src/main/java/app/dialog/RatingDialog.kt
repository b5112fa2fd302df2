/*
 * Shows a rating prompt with feedback, confirm and next-time buttons, each routed through onClick
 * to its own callback. Feedback and confirm dismiss first while their flag is true, and next-time
 * always dismisses. onDismiss fires dismissCallback after any dismissal, including those caused by
 * clicks. showDialog needs the FragmentManager given to the secondary constructor.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R
import java.util.LinkedHashMap

class RatingDialog() : BaseDialogFragment(), View.OnClickListener {

    lateinit var tvMsg: TextView
    lateinit var btnFeedback: TextView
    lateinit var btnConfirm: TextView
    lateinit var btnNextTime: TextView
    var feedbackCallback: ((RatingDialog) -> Unit)? = null
    var confirmCallback: ((RatingDialog) -> Unit)? = null
    var nextTimeCallback: ((RatingDialog) -> Unit)? = null
    /**
     * No chained setter exists for this callback; it is assigned directly and read in onDismiss.
     */
    var dismissCallback: ((RatingDialog) -> Unit)? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var dismissOnFeedback = true
    private var dismissOnConfirm = true
    /**
     * This stays uninitialized when the no-argument constructor is used, as happens when the
     * system recreates the fragment, so showDialog would then throw.
     */
    lateinit var fr: FragmentManager

    constructor(fr: FragmentManager) : this() {
        this.fr = fr
    }

    override fun onCreateContent(container: FrameLayout?) {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_app_rating, null)

        tvMsg = view.findViewById(R.id.msg)

        btnFeedback = view.findViewById(R.id.feedback)
        btnConfirm = view.findViewById(R.id.confirm)
        btnNextTime = view.findViewById(R.id.next_time)

        btnFeedback.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        btnNextTime.setOnClickListener(this)

        container?.addView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke(this)
    }

    fun clearViews() {
        viewCache.clear()
    }

    fun onConfirm(callBack: (RatingDialog) -> Unit): RatingDialog {
        this.confirmCallback = callBack
        return this
    }

    fun onFeedback(callBack: (RatingDialog) -> Unit): RatingDialog {
        this.feedbackCallback = callBack
        return this
    }

    fun onNextTime(callBack: (RatingDialog) -> Unit): RatingDialog {
        this.nextTimeCallback = callBack
        return this
    }

    fun showDialog() {
        show(fr, "")
    }

    /**
     * Each branch dismisses before invoking its callback. For example, tapping next_time runs
     * dismiss() and then nextTimeCallback, and dismissCallback also runs through onDismiss.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.feedback -> {
                if (dismissOnFeedback) {
                    dismiss()
                }
                feedbackCallback?.invoke(this)
            }
            R.id.confirm -> {
                if (dismissOnConfirm) {
                    dismiss()
                }
                confirmCallback?.invoke(this)
            }
            R.id.next_time -> {
                dismiss()
                nextTimeCallback?.invoke(this)
            }
        }
    }
}
