/*
 * Shows the VIP days granted by a gift pack and a single confirm button. Setters can be called
 * before the view exists. They then store a Runnable in a pending slot, which onCreateContent runs
 * after binding the views; once the views are bound, setters write straight to them. showDialog
 * uses the FragmentManager from the secondary constructor. Confirm may dismiss the dialog and then
 * calls the confirm callback, and every dismissal calls onDismissCallback.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R

/**
 * 展示获得的VIP信息弹窗
 */
class VipGiftPackDialog() : BaseDialogFragment(), View.OnClickListener {

    /**
     * This is set only by the secondary constructor. showDialog throws on it if the no-arg
     * constructor was used.
     */
    private lateinit var fr: FragmentManager
    private lateinit var titleView: TextView
    private lateinit var tvHighSpeedDay: TextView
    private lateinit var tvChangeLineDay: TextView
    private lateinit var tvHighSpeedDlDay: TextView
    private lateinit var tvAvoidAdsDay: TextView
    private lateinit var btnConfirm: TextView

    /**
     * Receives the dialog itself, so the caller can act on it, for example close it when
     * dismissOnConfirm is false.
     */
    var onConfirmCallback: ((VipGiftPackDialog) -> Unit)? = null
    var onDismissCallback: ((VipGiftPackDialog) -> Unit)? = null

    var dismissOnCancel = true
    var dismissOnConfirm = true

    /**
     * Each slot holds one deferred change; calling the same setter again replaces the Runnable, so
     * only the last value is applied.
     */
    private var pendingTitleAction: Runnable? = null
    private var pendingMessageAction: Runnable? = null
    private var pendingCancelAction: Runnable? = null
    private var pendingConfirmAction: Runnable? = null

    /**
     * One number is substituted into all four day strings; it stays 1 unless setDayCount is
     * called.
     */
    private var dayCount: Int = 1

    constructor(fr: FragmentManager) : this() {
        this.fr = fr
    }

    override fun onCreateContent(layout: FrameLayout?) {
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.dialog_pre_vip_gift_pack, null)

        titleView = contentView.findViewById(com.qq.e.R.id.title)
        tvHighSpeedDay = contentView.findViewById(R.id.tv_high_speed_day)
        tvChangeLineDay = contentView.findViewById(R.id.tv_change_line_day)
        tvHighSpeedDlDay = contentView.findViewById(R.id.tv_high_speed_dl_day)
        tvAvoidAdsDay = contentView.findViewById(R.id.tv_avoid_ads_day)
        btnConfirm = contentView.findViewById(R.id.confirm)

        // Runs after every findViewById above, because the stored Runnables touch lateinit views
        // that would throw if not yet assigned.
        pendingTitleAction?.run()
        pendingMessageAction?.run()
        pendingCancelAction?.run()
        pendingConfirmAction?.run()

        btnConfirm.setOnClickListener(this)

        // If the layout is null, the inflated content is never attached and nothing is shown.
        layout?.addView(contentView)
    }

    fun setDismissOnConfirm(dismissOnConfirm: Boolean): VipGiftPackDialog {
        this.dismissOnConfirm = dismissOnConfirm
        return this
    }

    /**
     * Before the view exists the text is deferred to onCreateContent; afterwards it is written at
     * once.
     */
    fun setConfirmText(msg: String): VipGiftPackDialog {
        if (!this::btnConfirm.isInitialized) {
            pendingConfirmAction = Runnable {
                btnConfirm.text = msg
            }
        } else {
            btnConfirm.text = msg
        }
        return this
    }

    fun setOnConfirmListener(callBack: (VipGiftPackDialog) -> Unit): VipGiftPackDialog {
        this.onConfirmCallback = callBack
        return this
    }

    /**
     * dayCount is stored first, so a deferred refresh reads the latest value. tvAvoidAdsDay is the
     * last day view assigned, so once it is set all four are.
     */
    fun setDayCount(dayCount: Int): VipGiftPackDialog {
        this.dayCount = dayCount
        if (!this::tvAvoidAdsDay.isInitialized) {
            pendingMessageAction = Runnable {
                refreshDays()
            }
        } else {
            refreshDays()
        }
        return this
    }

    /**
     * For dayCount 7, each of the four format strings gets 7 as its argument.
     */
    private fun refreshDays() {
        tvHighSpeedDay.text = String.format(getString(R.string.vip_pack_high_speed_day), dayCount)
        tvChangeLineDay.text = String.format(getString(R.string.vip_pack_change_line_day), dayCount)
        tvHighSpeedDlDay.text = String.format(getString(R.string.vip_pack_high_speed_dl_day), dayCount)
        tvAvoidAdsDay.text = String.format(getString(R.string.vip_pack_avoid_ads_day), dayCount)
    }

    /**
     * Shows with an empty tag through fr.
     */
    fun showDialog() {
        show(fr, "")
    }

    /**
     * Dismissal is requested before the callback runs; with dismissOnConfirm false the dialog
     * stays open and closing it is up to the callback.
     */
    override fun onClick(v: View) {
        val id: Int = v.getId()
        if (id == R.id.confirm) {
            if (dismissOnConfirm) {
                this.dismiss()
            }
            onConfirmCallback?.invoke(this);
        }
    }

    /**
     * Fires for every dismissal, including the one started by confirm, after the base class has
     * handled it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke(this)
    }

}
