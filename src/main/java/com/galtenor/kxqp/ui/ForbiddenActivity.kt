/*
 * Shows a blocking ban notice: the "tips" extra when it is present, or a built-in message when it
 * is null or empty. The screen closes through its button, with fast double taps filtered by
 * ClickGuard, or automatically after "ttl" milliseconds when that extra is positive. The back key
 * is swallowed. Destruction hands over to ForbiddenManager.killProcessIfNeeded.
 */
package com.galtenor.kxqp.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.accelerate.ui.ClickGuard
import com.galtenor.kxqp.ForbiddenManager
import com.mibelor.na.R
import util.WindowUtils

class ForbiddenActivity : AppCompatActivity() {
    /**
     * The Handler is bound to the main looper, so the delayed finish runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.setupWindow(this)
        setContentView(R.layout.activity_forbidden)
        val tips: CharSequence? = intent.getStringExtra("tips")
        var lightTips: CharSequence?
        if (tips.isNullOrEmpty()) {
            lightTips =
            "该设备/账号因使用破解版本或违反本软件的安全使用规范，已被封禁。\n请注意如再次使用破解版本，将可能导致设备/账号被永久封禁！"
        } else {
            lightTips = tips
        }
        findViewById<TextView>(R.id.tv_tips).text = lightTips

        findViewById<View>(R.id.btn_kill).setOnClickListener {
            if (!ClickGuard.isFastDoubleClick(it)) {
                finish()
            }
        }

        val ttl: Long = intent.getLongExtra("ttl", 0L)
        // A missing extra defaults to 0, and 0 or a negative value means no auto-close. For
        // example, ttl 5000 closes the screen after five seconds.
        if (ttl > 0L) {
            handler.postDelayed(
                {
                    finish()
                },
                ttl
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs after super.onDestroy each time this activity is destroyed, whether closed by the
        // button, the timer or the system.
        ForbiddenManager.killProcessIfNeeded()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Returning true consumes the back key, so the notice cannot be dismissed with it. All
            // other keys get the default handling.
            KeyEvent.KEYCODE_BACK -> {
                return true
            }

            else -> return super.onKeyDown(keyCode, event)
        }
    }
}
