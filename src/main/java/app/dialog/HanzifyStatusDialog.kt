/*
 * Shows a game's icon and name with either a download percentage or a hanzify processing message,
 * and reacts to hanzify events until the work ends or the user cancels. onCreateContent loads the
 * game info from GameInfoCache by package name, fills the views and then subscribes to five event
 * keys bound to the view's lifecycle. Progress events move the bar and the percentage text.
 * Download-finished and processing events hide the bar and show the type text. An error event
 * shows a toast and closes the dialog, and a finished event only closes it.
 */
package app.dialog

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.download3.DownBean
import com.android.app.util.resource.ResourceUtil
import com.bumptech.glide.Glide
import com.mibelor.na.R
import com.galtenor.kxqp.util.ToastUtil
import app.download.DownloadModuleManager
import app.boot.observeKey
import app.download5.GameInfoCache
import java.io.File

/**
 * 汉化转圈圈或无圈圈弹窗
 * @param pkg 包名
 * @param downBean 汉化文件的下载任务
 * @param type 弹窗类型
 */
class HanzifyStatusDialog constructor(
        private val pkg: String = "",
        private val downBean: DownBean? = null,
        val type: String = "") : BaseDialogFragment() {
    /**
     * Only this exact type value selects the game_hanzifing text; any other type, including the
     * default empty string, gets game_clearing.
     */
    companion object {
        private const val STR_CHINESE = "chinese"
    }

    /**
     * Fetched by name through ResourceUtil the first time any view field below is read, so
     * activity must be attached by then.
     */
    private val rootLayout by lazy {
        ResourceUtil.getLayout(activity, "dialog_hanzify_status")
    }

    private val gameImage: ImageView by lazy {
        rootLayout.findViewById(R.id.game_img)
    }
    private val gameName: TextView by lazy {
        rootLayout.findViewById(R.id.game_name)
    }
    private val statusTip: TextView by lazy {
        rootLayout.findViewById(R.id.status_tip)
    }
    private val updateProgress: ProgressBar by lazy {
        rootLayout.findViewById(R.id.update_progress)
    }
    private val cancelButton: TextView by lazy {
        rootLayout.findViewById(R.id.tv_cancel)
    }

    @SuppressLint("StringFormatInvalid")
    override fun onCreateContent(rootView: FrameLayout) {
        // The system recreates the dialog without its game and task, so that one closes at once.
        if (pkg.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        val info = GameInfoCache.getInfo(activity, pkg);
        // Uses the local icon only when its path is non-empty and the file still exists; a path to
        // a deleted file falls back to info.icon.
        val img = if(TextUtils.isEmpty(info.icon_native) || !File(info.icon_native).exists()) {
            info.icon
        } else {
            info.icon_native
        }
        // The placeholder and the error image are both the app icon, so a missing or failed image
        // still shows something.
        Glide.with(activity)
                .load(img)
                .placeholder(R.mipmap.icon)
                .error(R.mipmap.icon)
                .into(gameImage);
        gameName.text = info.name
        // With a download task the bar starts visible at "0%". Without one the bar is INVISIBLE,
        // which keeps its layout space, and the type text shows at once.
        statusTip.text = if (downBean != null) {
            updateProgress.visibility = View.VISIBLE
            getString(R.string.resource_downloading, "0") + "%"
        } else {
            updateProgress.visibility = View.INVISIBLE
            getTypeText()
        }
        rootView.addView(rootLayout)

        // Removes the download task by its identification before closing; with no task the button
        // only closes the dialog.
        cancelButton.setOnClickListener {
            downBean?.let {
                DownloadModuleManager.getInstance(activity)
                    .removeTask(it.getIdentification())
            }
            dismissAllowingStateLoss()
        }
        // Observers are tied to viewLifecycleOwner, so they stop with the dialog's view and need
        // no manual removal.
        observeKey("EVENT_HANZIFY_DOWNLOAD", viewLifecycleOwner) {
            onDownloadProgress(it)
        }

        observeKey("EVENT_HANZIFY_DOWNLOAD_ERROR", viewLifecycleOwner) {
            onDownloadError(it)
        }

        observeKey("EVENT_HANZIFY_DOWNLOAD_FINISHED", viewLifecycleOwner) {
            onDownloadFinished(it)
        }

        observeKey("EVENT_HANZIFY_PROCESSING", viewLifecycleOwner) {
            onProcessing(it)
        }

        observeKey("EVENT_HANZIFY_FINISHED", viewLifecycleOwner) {
            onFinished(it)
        }
    }

    private fun getTypeText(): String {
        return if (type == STR_CHINESE) {
            getString(R.string.game_hanzifing)
        } else {
            getString(R.string.game_clearing)
        }
    }

    /**
     * Only Int payloads are applied: 42 sets the bar to 42 and the text to the downloading string
     * with "42" plus "%". Any other payload is ignored.
     */
    private fun onDownloadProgress(obj: Any?) {
        if (obj is Int) {
            updateProgress.progress = obj
            statusTip.text = getString(R.string.resource_downloading, "$obj") + "%"
        }
    }

    /**
     * The payload is not read; any error event closes the dialog.
     */
    private fun onDownloadError(obj: Any?) {
        ToastUtil.showToast(activity, "下载资源失败")
        dismissAllowingStateLoss()
    }

    /**
     * Same effect as onProcessing: the bar is hidden and the type text replaces the percentage.
     */
    private fun onDownloadFinished(obj: Any?) {
        updateProgress.visibility = View.INVISIBLE
        statusTip.text = getTypeText()
    }

    private fun onProcessing(obj: Any?) {
        updateProgress.visibility = View.INVISIBLE
        statusTip.text = getTypeText()
    }

    private fun onFinished(obj: Any?) {
        dismissAllowingStateLoss()
    }
}
