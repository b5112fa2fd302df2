/*
 * Queues the game package from each update intent and opens the game update screen once per queued
 * entry. onIntent adds the package to a thread-safe queue and posts MSG_PRE_HANDLE_GAME_UPDATE.
 * onMessage then polls one package into gamePkg and launches the activity with it. start builds
 * the explicit intent that triggers this path. exitProcess only stops the service and leaves the
 * process running.
 */
package com.galtenor.kxqp.service.update

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Message
import java.util.concurrent.ConcurrentLinkedQueue
import com.galtenor.kxqp.service.BaseBusyService
import com.galtenor.kxqp.ui.activity.GameUpdateActivity
import logging.Logger

class GameUpdateService : BaseBusyService() {
    private var gamePkg: String? = null //游戏包名
    private val pendingGamePkgs = ConcurrentLinkedQueue<String>()
    override fun exitProcess() {
        try {
            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMessage(msg: Message) {
        when (msg.what) {
            MSG_PRE_HANDLE_GAME_UPDATE -> {
                // poll returns null when the queue is empty, so gamePkg becomes null and the
                // activity is launched with "".
                gamePkg = pendingGamePkgs.poll()
                startGameUpdateActivity()
            }
        }
    }

    override fun onIntent(intent: Intent) {
        val action: String? = intent.action
        // Each update intent queues its own package; the handler takes them in the order they
        // were queued.
        if (action == packageName + ".action_game_update") { //启动更新 Activity
            // A missing extra is queued as "" so that every posted message still has exactly one
            // queue entry to take.
            pendingGamePkgs.add(intent.getStringExtra("extra_game_pkg") ?: "")
            sendIntentMessage(MSG_PRE_HANDLE_GAME_UPDATE, intent)
        }
    }

    private fun startGameUpdateActivity() {
        Logger.d(TAG, "startGameUpdateActivity, gamePkg=$gamePkg")
        GameUpdateActivity.launch(this, gamePkg ?: "")
    }

    companion object {
        private const val TAG = "GameUpdateService"
        private const val MSG_PRE_HANDLE_GAME_UPDATE = 11

        /**
         * 启动更新服务
         *
         * @param context
         * @param gamePkg 当前运行中的游戏名
         */
        fun start(context: Context, gamePkg: String) {
            val intent = Intent(context.packageName + ".action_game_update")
            // The component is set by class name, so the intent can only reach this service.
            intent.component = ComponentName(context.packageName, "com.galtenor.kxqp.service.update.GameUpdateService")
            intent.putExtra("extra_game_pkg", gamePkg)
            context.startService(intent)
        }
    }
}
