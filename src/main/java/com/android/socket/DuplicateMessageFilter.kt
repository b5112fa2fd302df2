package com.android.socket

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

internal object DuplicateMessageFilter {
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours.
     */
    private const val EXPIRE_MS = 2 * 60 * 60 * 1000L

    private var application: Application? = null

    fun setApplication(application: Application?) {
        this.application = application
    }
    /**
     * 去重：同一个 notice id 在 2 小时内只处理一次
     */
    fun isDuplicate(noticeId: String, type: String): Boolean {
        // The type is part of the key, so the same id under another type is tracked separately.
        val key = "$noticeId-$type"
        val lastTime = getLastTime(key)
        // A stored time within EXPIRE_MS counts as a duplicate; an older one is treated as new
        // and overwritten. Without an application the time is always 0, so nothing is ever a duplicate.
        return if (lastTime > 0 && System.currentTimeMillis() - lastTime <= EXPIRE_MS) {
            true//消息重复
        } else {
            saveTime(key, System.currentTimeMillis())
            cleanExpired()
            false
        }
    }

    private fun getLastTime(key: String): Long {
        return application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE)?.getLong(key, 0L) ?: 0L
    }

    private fun saveTime(key: String, time: Long) {
        application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE)?.edit()?.putLong(key, time)?.apply()
    }

    private fun cleanExpired() {
        val sp = application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE) ?: return
        val editor = sp.edit()
        var changed = false
        val now = System.currentTimeMillis()
        val all = sp.all
        all?.forEach { entry ->
            val savedTime = entry.value as? Long
            // Entries that are not Long are skipped.
            if (savedTime != null && now - savedTime > EXPIRE_MS) {
                editor.remove(entry.key)
                changed = true
            }
        }
        if (changed) {
            editor.apply()
        }
    }
}
