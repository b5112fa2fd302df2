/*
 * Drives the dual-channel entry on a screen: once bound to a layout, it shows or hides that layout
 * and fills two labels from DualChanManager's open state. As a LifecycleObserver it refreshes on
 * each ON_RESUME and drops its root and switch-row references on ON_DESTROY. Tapping the switch
 * row opens SwitchDualChanDialog, whose switch listener refreshes the entry again. bindView must
 * run first, since every view access goes through nullable fields and does nothing while they are
 * null.
 */
package com.galtenor.kxqp.helper

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import abtest.AbUtil
import com.galtenor.kxqp.gs.util.EmulatorUtil
import com.mibelor.na.R
import app.dialog.SwitchDualChanDialog
import logging.Logger
import app.manager.DualChanManager

class DualChanUiHelper(context: FragmentActivity) : LifecycleObserver {

    val activity: FragmentActivity = context

    private var rootView: View? = null
    private var switchLayout: LinearLayout? = null

    private var stateText: TextView? = null
    private var modeText: TextView? = null

    private val dualChanManager = DualChanManager.fromContext(activity)

    /**
     * Checks the row's id, although bindView attaches this listener only to that row.
     */
    private val clickListener = View.OnClickListener { view ->
        if (view.id == R.id.ll_switch_dual_chan) {
            val supportFragmentManager = activity.supportFragmentManager
            SwitchDualChanDialog(supportFragmentManager).apply {
                setOnSwitchListener {
                    refreshState()
                }
            }.showSwitchDialog()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Logger.d("DualChanUiHelper", "Lifecycle.onCreate")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.d("DualChanUiHelper", "Lifecycle.onDestroy")
        // Only the root and switch-row references are released here; stateText and modeText keep
        // theirs.
        rootView = null
        switchLayout = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.d("DualChanUiHelper", "Lifecycle.onResume")
        refreshState()
    }

    fun bindView(layoutView: View) {
        rootView = layoutView
        switchLayout = rootView?.findViewById(R.id.ll_switch_dual_chan)
        switchLayout?.setOnClickListener(clickListener)

        stateText = rootView?.findViewById(R.id.tv_dual_chan_state)
        modeText = rootView?.findViewById(R.id.tv_switch_dual_chan)
    }

    fun refresh() {
        refreshState()
    }

    /**
     * With init true, the manager's default mode is set up before the visibility decision;
     * refresh() and onResume both pass false.
     */
    fun refreshState(init: Boolean = false) {
        if (init) {
            dualChanManager.initDefaultMode()
        }
        // the entry is shown only on real devices inside the "AA" experiment groups 1 and 2
        if (!EmulatorUtil.isEmulator(activity)
            && (AbUtil.isAbEffective("AA", 1)
                    || AbUtil.isAbEffective("AA", 2))
        ) {
            rootView?.visibility = View.VISIBLE
            updateModeText()
        } else {
            // A hidden entry skips updateModeText, so its labels keep their old text until the
            // next visible refresh.
            rootView?.visibility = View.GONE
        }
    }

    fun updateModeText() {
        // Both labels follow the same isDualChanOpen check: when open they show the smart state
        // and smart mode strings, when closed the able-to-smart state and basic mode strings.
        if (dualChanManager.isDualChanOpen()) {
            stateText?.text = activity.getString(R.string.dual_chan_state_is_smart)
        } else {
            stateText?.text = activity.getString(R.string.dual_chan_state_able_to_smart)
        }
        if (dualChanManager.isDualChanOpen()) {
            modeText?.text = activity.getString(R.string.dual_chan_mode_smart)
        } else {
            modeText?.text = activity.getString(R.string.dual_chan_mode_basic)
        }
    }

}
