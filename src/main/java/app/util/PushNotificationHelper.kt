/*
 * Turns a pushed NotificationInfo into a system notification. showNotification launches an IO
 * coroutine that loads the optional large icon and big picture with Glide. postNotification then
 * creates the channel, builds the notification and attaches a tap intent from buildContentIntent.
 * The display outcome goes to BiReporter, with null on success or the exception message on
 * failure, and the returned Job lets callers cancel or wait.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.stats3.BiReporter
import com.android.push.core.DeeplinkInfo
import com.android.socket.NotificationInfo
import com.bumptech.glide.Glide
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Desc: 消息推送帮助类，处理消息推送
 **/
object PushNotificationHelper {

    @JvmStatic
    fun showNotification(context:Context, notification: NotificationInfo):Job{
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                // A null or blank URL skips loading, and a failed load also yields null, so a
                // missing image never stops the post.
                val largeIcon = notification.largeIcon?.let { iconUrl ->
                    if (iconUrl.isBlank()) {
                        null
                    } else {
                        fetchBitmap(
                            context,
                            iconUrl
                        )
                    }
                }

                val bigPicture = notification.bigPicture?.let { iconUrl ->
                    if (iconUrl.isBlank()) {
                        null
                    } else {
                        fetchBitmap(
                            context,
                            iconUrl
                        )
                    }
                }
                // All pushes share one channel named after the package.
                val channelId = context.packageName
                postNotification(context, channelId, notification, largeIcon, bigPicture)

                //处理推送，上报推送
                BiReporter.reportPushShowEvent(context, notification, null)
            } catch (e: Exception) {
                //处理推送，上报推送
                BiReporter.reportPushShowEvent(context, notification, e.message)

            }
        }
    }

    /**
     * 加载bitmap资源
     */
    private suspend fun fetchBitmap(context: Context, url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                // submit().get() blocks until Glide finishes, which is why the load runs on the IO
                // dispatcher.
                val target = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit()
                target.get()
            } catch (e: Exception) {
                Log.e("SocketMessageDispatcher", "onLoadFailed: $e")
                null // 返回 null 表示加载失败
            }
        }
    }

    /**
     * 创建推送通道
     */
    @JvmStatic
    fun createChannel(
        context: Context,
        channelId: String,
        channelName: String,
        importance: Int
    ) {
        // Runs before every post; creating a channel whose id already exists is allowed by the
        // platform and keeps a single channel.
        NotificationChannelCompat.Builder(channelId, importance)
            .setName(channelName)
            .build()
            .also {
                NotificationManagerCompat.from(context).createNotificationChannel(it)
            }
    }

    /**
     * post推送通知，显示在通知栏
     */
    @SuppressLint("MissingPermission")
    private fun postNotification(
        context: Context,
        channelId: String,
        notification: NotificationInfo,
        largeIcon: Bitmap?,
        bigPicture: Bitmap?
    ) {
        createChannel(context, channelId, "服务提醒", NotificationManagerCompat.IMPORTANCE_HIGH)

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(notification.title)
            .setContentText(notification.desc)
            .setLargeIcon(largeIcon)
        if (bigPicture != null) {
            //如果只有大图，没有大icon，就把大图当做大icon使用
            if (largeIcon == null){
                builder.setLargeIcon(bigPicture)
            }
            //保留大icon,style设置成bigPicture
            builder.setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(bigPicture).bigLargeIcon(null)
            )
        } else {
            // Without a picture, the expanded view shows the full desc instead of the one
            // collapsed line.
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(notification.desc))
        }
        //处理点击事件
        builder.setContentIntent(buildContentIntent(context, notification))
        // Taps dismiss the notification, and default sound, vibration and lights apply.
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setAutoCancel(true)
        // notification.id is both the notify id and the PendingIntent request code, so a push with
        // an id already shown replaces it.
        NotificationManagerCompat.from(context).notify(notification.id, builder.build())
    }

    /**
     * 构建点击通知栏跳转
     */
    private fun buildContentIntent(context: Context, notification: NotificationInfo): PendingIntent? {
        val deeplinkInfo = DeeplinkInfo()
        deeplinkInfo.deeplink = notification.deeplink
        deeplinkInfo.clickType = notification.clickType
        deeplinkInfo.id = notification.id
        deeplinkInfo.title = notification.title
        deeplinkInfo.desc = notification.desc
        deeplinkInfo.from = "\u957f\u8fde\u63a5"

        // The click details are serialized to JSON and passed through Uri.encode so they survive
        // as one query parameter; parseUri with URI_INTENT_SCHEME turns this non-intent: URI into
        // an ACTION_VIEW intent on it.
        val intentUrl="zmpush://${context.packageName}/message?zmpush=${Uri.encode(GsonUtils.toJson(deeplinkInfo))}"
        val intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME)
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent for the same id, and
        // FLAG_IMMUTABLE keeps the receiving side from altering the intent.
        return PendingIntent.getActivity(
            context, notification.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
