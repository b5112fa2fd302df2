/*
 * Routes each Command to the handler registered under its command string, passing the context
 * along.
 */
package app.util

import android.content.Context
import app.command.ForbiddenCommand as RefreshProxyCommand
import com.android.socket.Command

/**
 *@description：处理长连接命令
 */
object CommandDispatcher {

    private val handlers: HashMap<String, CommandHandler> = HashMap<String, CommandHandler>(2).apply {
        put("RefreshProxy", RefreshProxyCommand)
    }

    /**
     * Returns null when no handler matches, Unit after a handler ran.
     */
    fun dispatch(context: Context, command: Command): Unit? {
        return handlers[command.command]?.handle(context, command)
    }

    interface CommandHandler {
        fun handle(context: Context, command: Command)
    }
}
