/*
 * A push filter that matches every item. An item counts as supported only when UrlHandler handles
 * its action URL, and afterHandle then runs once.
 */
package push.handler

import android.content.Context
import com.android.spush.PushItem
import link.UrlHandler
import push.filter.UrlFilter

class PushNotificationHandler(context: Context) : UrlFilter(context) {

    override fun matches(item: PushItem?): Boolean {
        return true
    }

    override fun isSupported(item: PushItem?): Boolean {
        val c = context
        val handle = UrlHandler.handle(c, item?.actionUrl)

        if (handle) {
            UrlHandler.afterHandle(c)
        }
        return handle
    }

}
