/*
 * Shows a bottom dialog for choosing between two modes of a dual-channel setting held by
 * DualChanManager. onCreateContent gets the manager, inflates the layout and checks the radio
 * button that matches the manager's current mode. A click on either mode's row or radio button
 * clears the other button and asks the manager to switch. The dialog shows a toast and dismisses
 * itself only when the switch succeeds. The switch listener runs from onDismiss, so it fires on
 * any dismissal, not only after a successful change.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.log.Logger
import app.manager.DualChanManager
import app.stats3.BiReporter
import com.mibelor.na.R
import com.galtenor.kxqp.ui.CommonWebActivity
import com.galtenor.kxqp.util.ToastUtil
import java.util.HashMap

class SwitchDualChanDialog : BottomDialogFragment, View.OnClickListener {
    private lateinit var ivDualChanQuestion: ImageView
    private lateinit var rbSmartMode: RadioButton
    private lateinit var rbBasicMode: RadioButton
    /**
     * Obtained in onCreateContent, so the mode helpers rely on the content having been built
     * first.
     */
    private lateinit var dualChanManager: DualChanManager

    private var switchCallback: ((SwitchDualChanDialog) -> Unit)? = null
    private var autoDismiss: Boolean = true
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Set only by the one-argument constructor; showSwitchDialog reads it and throws if it was
     * never set.
     */
    private lateinit var fragmentManager: FragmentManager

    constructor() : super()

    constructor(fm: FragmentManager) : this() {
        fragmentManager = fm
    }

    companion object {

    }

    override fun onCreateContent(frameLayout: FrameLayout?) {
        dualChanManager = DualChanManager.getInstance(activity)
        val inflate = LayoutInflater.from(activity)
        val contentView = inflate.inflate(R.layout.layout_dual_chan_switch, null)
        ivDualChanQuestion = contentView.findViewById(R.id.iv_dual_chan_question)
        rbSmartMode = contentView.findViewById(R.id.rb_smart_mode)
        rbBasicMode = contentView.findViewById(R.id.rb_basic_mode)

        // Syncs the buttons with the stored mode; setting isChecked does not fire the click
        // listeners attached below, so no switch happens here.
        updateCheckedState()

        ivDualChanQuestion.setOnClickListener(this)

        rbSmartMode.setOnClickListener(this)
        rbBasicMode.setOnClickListener(this)

        // The whole row is clickable as well, so taps beside a radio button reach the same switch
        // path.
        contentView.findViewById<ConstraintLayout>(R.id.cl_dual_chan_smart_mode).setOnClickListener(this)
        contentView.findViewById<ConstraintLayout>(R.id.cl_dual_chan_basic_mode).setOnClickListener(this)

        frameLayout?.addView(contentView)

    }

    private fun clearViewCache() {
        viewCache.clear()
    }

     // mode 1 is smart mode, any other value is basic mode
     private fun updateCheckedState() {
         if (dualChanManager.mode == 1) {
             rbSmartMode.isChecked = true
             rbBasicMode.isChecked = false
         } else {
             rbSmartMode.isChecked = false
             rbBasicMode.isChecked = true
         }
    }

     private fun switchToSmartMode() {
         // switchMode reports whether the change was accepted; on false there is no toast and the
         // dialog stays open, with the buttons left as the click set them.
         if (dualChanManager.switchMode(1)) {
             ToastUtil.showToast(activity, R.string.dual_chan_switch_to_mode_smart)
             dismiss()
         }
    }

     private fun switchToBasicMode() {
         if (dualChanManager.switchMode(0)) {
             ToastUtil.showToast(activity, R.string.dual_chan_switch_to_mode_basic)
             dismiss()
         }
    }

    fun setOnSwitchListener(callBack: (SwitchDualChanDialog) -> Unit) : SwitchDualChanDialog {
        switchCallback = callBack
        return this
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.iv_dual_chan_question -> {
                // 双通道的问号
                CommonWebActivity.startWithUrl(activity, "https://h5.vendor.example/html/accele-intro/")
            }

            R.id.cl_dual_chan_smart_mode -> {
                // 智能模式
                if (rbBasicMode.isChecked) {
                    rbBasicMode.isChecked = false
                }

                switchToSmartMode()
            }

            R.id.cl_dual_chan_basic_mode -> {
                // 基本模式
                if (rbSmartMode.isChecked) {
                    rbSmartMode.isChecked = false
                }
                switchToBasicMode()
            }

            R.id.rb_smart_mode -> {
                // 智能模式
                if (rbBasicMode.isChecked) {
                    rbBasicMode.isChecked = false
                }
                switchToSmartMode()
            }

            R.id.rb_basic_mode -> {
                // 基本模式
                if (rbSmartMode.isChecked) {
                    rbSmartMode.isChecked = false
                }
                switchToBasicMode()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback receives only the dialog, not the new mode; callers that need the result
        // can read it from DualChanManager.
        switchCallback?.invoke(this)
    }

    fun showSwitchDialog() {
        Logger.d("SwitchDualChanDialog", "show")
        show(fragmentManager, "")
        // After the show is requested, a dialog-show event is reported with a fixed type and name.
        val hashMap = HashMap<String, String>()
        hashMap["dialog_type"] = "弹窗"
        hashMap["dialog_name"] = "加速页_节点区域选择弹窗"
        BiReporter.reportDialogShow(hashMap)
    }
}
