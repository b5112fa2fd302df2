/*
 * Shows a modal dialog that either continues at once (left button) or opens the system app-details
 * page for the Play Store package (right button). If the context is a ComponentActivity, the
 * dialog observes its lifecycle. On each resume after the settings trip, it runs AppStateChecker
 * on an IO thread and continues once that returns false. Continuing reports true to the result
 * listener and dismisses the dialog, which unregisters the observer.
 */
package com.galtenor.kxqp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.na.R
import com.galtenor.kxqp.gs.thpool.ThreadPool
import callback.ResultCallback
import appstate.AppStateChecker
import click.ClickThrottle

class NativeAccDependGpDialog(private val context: Context) : Dialog(context, R.style.update_no_title_2), View.OnClickListener, LifecycleEventObserver {

    private var leftButton: TextView? = null
    private var rightButton: TextView? = null
    private var resultListener: ResultCallback<Boolean>? = null
    /**
     * Set only by the right button, so resumes that happen before the user opened settings never
     * run the check.
     */
    private var pendingSettingsReturn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_native_acc_depend_gp)
        initView()
    }

    private fun initView() {
        leftButton = findViewById(R.id.btn_left)
        rightButton = findViewById(R.id.btn_right)
        leftButton?.setOnClickListener(this)
        rightButton?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog cannot be cancelled with it
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        (context as? ComponentActivity)?.lifecycle?.addObserver(this)
    }

    override fun onClick(v: View) {
        if (ClickThrottle.isFastClick(v)) return
        if (v == leftButton) {
            resultListener?.onResult(true)
            dismiss()
        } else if (v == rightButton) {
            pendingSettingsReturn = true
            openStoreSettings()
        }
    }

    override fun dismiss() {
        // The observer removal is wrapped in ThreadPool.mainThread because dismiss can also be
        // called from the ThreadPool.io block in onStateChanged.
        ThreadPool.mainThread {
            (context as? ComponentActivity)?.lifecycle?.removeObserver(this@NativeAccDependGpDialog)
        }
        super.dismiss()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // Back from the settings page: continue once the check no longer holds
            ThreadPool.io {
                // The flag stays true after a resume where the check still holds, so every later
                // resume retries until the check returns false.
                if (pendingSettingsReturn && !AppStateChecker.isActive(context, 30, true)) {
                    resultListener?.onResult(true)
                    dismiss()
                }
            }
        }
    }

    private fun openStoreSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Targets the Play Store package, so the settings screen opens that app's details page.
        intent.data = Uri.fromParts("package", "com.android.vending", null)
        context.startActivity(intent)
    }

    fun setResultListener(listener: ResultCallback<Boolean>): NativeAccDependGpDialog {
        this.resultListener = listener
        return this
    }
}
