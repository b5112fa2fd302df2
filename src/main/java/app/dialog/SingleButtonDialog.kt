/*
 * Shows a dialog with a title, content text, one confirm button and a close icon, and builds its
 * views in onCreateContent. Setters called before the views exist queue a Runnable, which
 * onCreateContent runs once the views are bound; later calls write to the views directly. A dialog
 * created without a FragmentManager dismisses itself instead of building content. Confirm
 * dismisses by default and then runs its callback, while the close icon only dismisses.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R

/**
 * 只有一个按钮，右上角有个叉号可以选择关闭
 */
class SingleButtonDialog(fm :FragmentManager? = null) : BaseDialogFragment(), View.OnClickListener {
    private lateinit var ivTopIcon: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var btnConfirm: TextView
    private var pendingFirst: Runnable?= null
    private var pendingCloseVisibility: Runnable?= null
    private var pendingTitle: Runnable? = null
    private var pendingContent: Runnable? = null
    private var pendingLast: Runnable? = null

    /**
     * Null when no manager is passed; onCreateContent then closes the dialog, and showDialog does
     * nothing.
     */
    private var fragmentManager : FragmentManager?= null
    /**
     * Defaults to true and nothing in this class changes it, so confirm dismisses before its
     * callback runs.
     */
    private var dismissOnConfirm: Boolean = true

    private val viewCache = mutableMapOf<Int, View>()
    private var confirmCallback: ((SingleButtonDialog) -> Unit)? = null
    private var dismissCallback: ((SingleButtonDialog) -> Unit)? = null

    init {
        fragmentManager = fm
    }

    override fun onCreateContent(frameLayout: FrameLayout?) {
        // The system recreates the dialog without its texts and listeners, so that one closes at
        // once.
        if (fragmentManager == null) {
            // The state-loss variant does not throw if the host's state has already been saved.
            dismissAllowingStateLoss()
            return
        }
        val inflate = LayoutInflater.from(activity)
        val contentView = inflate.inflate(R.layout.dialog_single_button, null)
        ivTopIcon = contentView.findViewById(R.id.iv_top_icon)
        ivClose = contentView.findViewById(R.id.iv_close)
        tvTitle = contentView.findViewById(R.id.dialog_title)
        tvContent = contentView.findViewById(R.id.dialog_content)
        btnConfirm = contentView.findViewById(R.id.confirm)

        // apply settings made before the views existed
        pendingFirst?.run()
        // Runs in a fixed order of close visibility, title, then content; each Runnable exists
        // only if its setter was called before creation.
        pendingCloseVisibility?.run()
        pendingTitle?.run()
        pendingContent?.run()
        pendingLast?.run()

        ivClose.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        frameLayout?.addView(contentView)
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    fun setOnConfirmListener(callBack: (SingleButtonDialog) -> Unit) : SingleButtonDialog {
        confirmCallback = callBack
        return this
    }

    fun setTitle(msg: String): SingleButtonDialog {
        if (!::tvTitle.isInitialized) {
            pendingTitle = Runnable { applyTitle(this, msg) }
        } else {
            tvTitle.text = msg
        }
        return this
    }

    fun setContent(msg: String): SingleButtonDialog {
        if (!::tvContent.isInitialized) {
            pendingContent = Runnable { applyContent(this, msg) }
        } else {
            tvContent.text = msg
        }
        return this
    }

    /**
     * visibility is a View visibility constant such as View.VISIBLE or View.GONE, applied to the
     * close icon.
     */
    fun setCloseVisibility(visibility: Int): SingleButtonDialog {
        if (!::ivClose.isInitialized) {
            pendingCloseVisibility = Runnable { applyCloseVisibility(this, visibility) }
        } else {
            ivClose.visibility = visibility
        }
        return this
    }

    fun showDialog() {
        // Without a FragmentManager nothing is shown and no error is raised.
        fragmentManager?.let {
            this.show(it, "")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirm -> {
                if (dismissOnConfirm) {
                    dismiss()
                }
                confirmCallback?.invoke(this)
            }
            // The close icon dismisses without running the confirm callback.
            R.id.iv_close -> {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke(this)
    }

    private fun applyCloseVisibility(dialog: SingleButtonDialog, visibility: Int) {
        dialog.ivClose.visibility = visibility
    }

    /**
     * Takes the dialog explicitly so the Runnable queued by setTitle can apply the text after the
     * views are bound.
     */
    private fun applyTitle(dialog: SingleButtonDialog, msg: String) {
        dialog.tvTitle.text = msg
    }

    private fun applyContent(dialog: SingleButtonDialog, msg: String) {
        dialog.tvContent.text = msg
    }
}
