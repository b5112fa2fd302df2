/*
 * Turns a push URL's intermediatePages parameter into a queue of routes and opens them in order.
 * It then sends the original URL again through the default push chain. The queue and the pending
 * URL are shared state in this object, so generateRouting must run before runRouting.
 */
package com.galtenor.kxqp.push.routing

import android.app.Activity
import android.content.Context
import com.android.spush.PushItem
import com.galtenor.kxqp.gs.util.LogUtil2
import app.boot.LinkOpener as Route
import app.link.LinkUtils
import push.handler.PushChainFactory
import java.util.ArrayDeque

/**
 * 中间页的路由跳转逻辑
 */
object IntermediatePagesNavigation {

    private val routingQueue = ArrayDeque<String>(3)
    private var pendingUrl: String? = null

    /**
     * 根据URL中的参数生成路由队列
     *
     * - intermediatePages，值为地址，存在多个时使用 | 分割，按顺序跳转
     *
     */
    @JvmStatic
    fun generateRouting(context: Context, url: String?): Boolean {
        LogUtil2.d(TAG, "generateRouting, url: $url")
        if (routingQueue.isNotEmpty()) routingQueue.clear()
        // Example: an intermediatePages value of "a||b" gives route a, then b. Blank pieces are
        // dropped, and a missing parameter leaves the queue empty.
        LinkUtils.parseLink(url)
            ?.params
            ?.get("intermediatePages")
            ?.split("|")
            ?.forEach {
                if (it.isNotBlank()) {
                    routingQueue.add(it)
                }
            }
        // When the context is not an Activity, a fixed route goes ahead of the pages.
        if (routingQueue.isNotEmpty() && context !is Activity) {
            routingQueue.addFirst("na99://activity/main")
        }
        LogUtil2.d(TAG, "generateRouting, queue: $routingQueue")
        return if (routingQueue.isEmpty()) {
            pendingUrl = null
            false
        } else {
            pendingUrl = url
            true
        }
    }

    /**
     * 使用中间页进行导航，按队列顺序依次启动
     */
    @JvmStatic
    fun runRouting(context: Context) {
        LogUtil2.d(TAG, "routing, queue: $routingQueue")
        while (routingQueue.isNotEmpty()) {
            routingQueue.removeFirst()?.let {
                Route.open(context, it)
            }
        }
        // 结束队列后才发送原消息
        pendingUrl?.takeIf { it.isNotBlank() }?.let {
            PushChainFactory.buildDefaultChain(context).canHandle(PushItem().apply {
                actionUrl = pendingUrl
            })
            // Cleared so that calling runRouting again without a new generateRouting does not send
            // the URL again.
            pendingUrl = null
        }
    }

    private const val TAG = "IntermediatePagesNavigation"
}
