/*
 * A startup task that registers a process-wide lifecycle observer. On each app resume, the
 * observer checks notification permission on a background pool and reports only changes to
 * analytics and to permissionLiveData. The companion holds shared static state: the initialized
 * flag makes run register only once, and lastPermissionState dedupes reports. It also offers UI
 * helpers: the notification menu-item JSON and a banner throttle kept in shared preferences, which
 * recordDialogClosed writes and shouldShowBanner reads. It also tracks exposure events and shows
 * the permission dialog with its show and click events.
 */
package com.galtenor.kxqp.process.init.task

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSONObject
import com.mibelor.na.R
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SpUtils

import app.dialog.GameNotificationDialog
import app.me.MeMenuItem
import permission.PermissionChecker
import app.init2.BaseInitTask
import app.stats3.BiLoader
import app.stats3.BiReporter

class NotificationPermissionTask(private val application: Application) : BaseInitTask(application, 0), LifecycleEventObserver {

    companion object {

        /**
         * Static, so it is shared by every instance; a second task instance skips registration.
         */
        var initialized = false

        @JvmStatic
        fun getItemJson(context: Context): JSONObject {
            val itemJson = JSONObject()
            itemJson["id"] = "notification"
            itemJson["type"] = 4
            itemJson["itemBean"] = MeMenuItem().apply {
                this.itemId = "notification"
                this.title = context.getString(R.string.pubg_game_notification)
                this.iconName = "ic_game_notification"
            }
            return itemJson
        }

        @JvmStatic
        fun shouldShowBanner(context: Context): Boolean {
            //一周弹一次，连续关闭3次后不再弹
            val spNotify = SpUtils.getInstance(context, "rank_notification_show")
            val closeCount = spNotify.getInt("close_count", 0)
            // The close count is checked before the time window, so after three closes the banner
            // stays hidden for good.
            if (closeCount >= 3) {
                return false
            }
            val closeTime = spNotify.getLong("close_time", 0)
            // For example, a close eight days ago gives an elapsed time of at least 604800000 ms,
            // so this returns true; a close_time of 0 means it was never closed.
            return closeTime == 0L || System.currentTimeMillis() - closeTime >= 7 * 24 * 60 * 60 * 1000L
        }

        /**
         * Starts at -1, which never equals 0 or 1, so the first resume always reports.
         */
        var lastPermissionState: Int = -1

        @JvmField val permissionLiveData: MutableLiveData<Boolean> = MutableLiveData()

        fun setPermissionState(isEnable: Boolean) {
            // Compares against the value already delivered; postValue hands the update to the main
            // thread, so observers see it later.
            if (permissionLiveData.value != isEnable) {
                permissionLiveData.postValue(isEnable)
            }
        }

        @JvmStatic
        fun trackBannerExpose() {
            HashMap<String, String>().apply {
                this["current_page"] = "我的页面"
                this["expose_banner_area"] = "我的页面PUBG游戏资讯通知"
                this["page_type"] = "主页"
                this["content_type"] = "打开push权限"
            }.let {
                BiReporter.reportContentExposure(it)
            }
        }

        @JvmStatic
        fun showPermissionDialog(fm: FragmentManager, pageName: String, pkg: String) {
            // The callbacks are attached before showDialog, so they are in place when the dialog
            // appears; the dismiss event carries no package name.
            GameNotificationDialog().apply {
                setPageName(pageName)
                onConfirm {
                    HashMap<String, String>().apply {
                        this["current_page"] = pageName
                        this["dialog_name"] = "${pageName}_打开push通知弹窗"
                        this["page_type"] = "弹窗页"
                        this["game_packagename"] = pkg
                        this["button_name"] = "${pageName}_打开push通知弹窗_确定按钮"
                    }.let {
                        BiReporter.reportClickEvent(it)
                    }
                }
                onDismissed {
                    HashMap<String, String>().apply {
                        this["dialog_name"] = "${pageName}_打开push通知弹窗"
                        this["page_type"] = "弹窗页"
                        this["button_name"] = "${pageName}_打开push通知弹窗_关闭按钮"
                    }.let {
                        BiReporter.reportClickEvent(it)
                    }
                }
                showDialog(fm)
            }
            // Reported right after showDialog is called, whether or not the user then acts.
            HashMap<String, String>().apply {
                this["dialog_name"] = "${pageName}_打开push通知弹窗"
                this["page_type"] = "弹窗页"
                this["game_packagename"] = pkg
            }.let {
                BiReporter.reportDialogShow(it)
            }
        }

        @JvmStatic
        fun recordDialogClosed(context: Context) {
            val spNotify = SpUtils.getInstance(context, "rank_notification_show")
            spNotify.putLong("close_time", System.currentTimeMillis())
            // Each close restarts the weekly window and bumps the count, so the third close makes
            // shouldShowBanner return false.
            spNotify.putInt("close_count", spNotify.getInt("close_count", 0) + 1)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_RESUME is handled; every other event is ignored.
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // Runs off the main thread, which is why the LiveData is updated with postValue.
                ThreadPool.statistic {
                    val isEnable = PermissionChecker.hasPermission(application, "android.permission.NOTIFICATION_SERVICE")
                    val persistValue = if (isEnable) 1 else 0
                    // Resuming twice with the same permission state reports nothing the second
                    // time.
                    if (lastPermissionState != persistValue) {
                        lastPermissionState = persistValue
                        val permissionChange = isEnable
                        val permissionStr = if (permissionChange) "是" else "否"
                        BiLoader.setPublicPresetParam("is_notice_permissions_event", permissionStr)
                        BiLoader.setUserPresetParam("is_notice_permissions", permissionStr)
                        BiLoader.setUserPresetParam("is_user_open_notice", if (permissionChange) "打开" else "关闭")
                        permissionLiveData.postValue(permissionChange)
                    }
                }
            }

            else -> {
            }
        }
    }

    override fun run() {
        // Guards against adding the observer twice.
        if (initialized) {
            Log.e("NotificationPermission", "SocketKeepAliveTask: initialized")
            return
        }
        // If the process is already resumed, the newly added observer receives ON_RESUME right
        // away.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initialized = true
    }
}
