/*
 * Shows a notification-permission prompt. Its confirm button runs the confirm callback, then asks
 * NotificationPermissionHelper for notification permission and dismisses once either a grant or a
 * denial is reported. Tapping the root area outside the content dismisses at once and fires the
 * dismiss callback. A page name, taken from setPageName or from the "page_name" argument with a
 * fixed fallback, prefixes the tag passed with the permission request.
 */
package app.dialog

import permission.ActionListener
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.util.NotificationPermissionHelper
import app.util.WindowUtils
import com.mibelor.na.R
import java.util.LinkedHashMap

class GameNotificationDialog : BaseDialogFragment(), View.OnClickListener {

    private lateinit var ivIcon: ImageView
    private lateinit var tvContent: TextView
    lateinit var btnConfirm: TextView
    lateinit var vRoot: View

    var confirmCallback: ((GameNotificationDialog) -> Unit)? = null
    var dismissCallback: ((GameNotificationDialog) -> Unit)? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var pageName = ""

    override fun onCreateContent(container: FrameLayout?) {
        WindowUtils.setupWindow(dialog?.window)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_game_notification, null)

        ivIcon = view.findViewById(R.id.iv_top_icon)
        tvContent = view.findViewById(R.id.dialog_content)
        btnConfirm = view.findViewById(R.id.confirm)
        vRoot = view.findViewById(R.id.v_root)

        // onClick has no branch for this view, so taps inside the content are consumed here and
        // never reach vRoot's dismiss.
        view.findViewById<View>(R.id.v_content).setOnClickListener(this) //防误点
        vRoot.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)

        container?.addView(view)

        // 未设置页面名时从参数中读取
        if (TextUtils.isEmpty(pageName)) {
            // The literal fallback covers both null arguments and a bundle without the key.
            pageName = arguments?.let {
                it.getString("page_name", "加速页_PUBG卡片_资讯通知")
            } ?: "加速页_PUBG卡片_资讯通知"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        viewCache.clear()
    }

    fun onConfirm(callBack: (GameNotificationDialog) -> Unit): GameNotificationDialog {
        this.confirmCallback = callBack
        return this
    }

    fun onDismissed(callBack: (GameNotificationDialog) -> Unit): GameNotificationDialog {
        this.dismissCallback = callBack
        return this
    }

    /**
     * The name goes into arguments as well as the field, so a recreated fragment, whose field
     * resets to empty, can recover it in onCreateContent. The new Bundle replaces any existing
     * arguments.
     */
    fun setPageName(pageName: String) {
        this.pageName = pageName
        arguments = Bundle().apply {
            putString("page_name", pageName)
        }
    }

    fun showDialog(fm: FragmentManager) {
        show(fm, "")
    }

    override fun onClick(v: View) {
        when (v) {
            // Matching on view identity rather than id works because the lateinit fields hold the
            // exact views that have listeners. dismissCallback is not called on this path.
            btnConfirm -> {
                confirmCallback?.invoke(this)
                NotificationPermissionHelper.requestNotificationPermission(
                    "${pageName}_打开push通知页",
                    v.context,
                    object : ActionListener {
                        override fun onGranted() = dismiss()
                        override fun onDenied() = dismiss()
                    })
            }
            vRoot -> {
                dismiss()
                dismissCallback?.invoke(this)
            }
        }
    }
}
