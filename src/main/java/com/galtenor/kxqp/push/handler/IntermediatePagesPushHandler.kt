/*
 * A push filter that matches every item but claims one only when its action URL has intermediate
 * pages. In that case the page routing runs at once.
 */
package com.galtenor.kxqp.push.handler

import android.content.Context
import com.android.spush.PushItem
import com.galtenor.kxqp.push.routing.IntermediatePagesNavigation
import push.filter.UrlFilter

class IntermediatePagesPushHandler(context: Context) : UrlFilter(context) {

    override fun matches(item: PushItem?) = true

    override fun isSupported(item: PushItem?): Boolean {
        val generateRouting = IntermediatePagesNavigation.generateRouting(context, item?.actionUrl)
        if (generateRouting) {
            IntermediatePagesNavigation.runRouting(context)
        }
        return generateRouting
    }

}
