/*
 * Filters repeated server messages. For each id and type, it stores the time a message was
 * accepted in private SharedPreferences. setApplication must run first; until then no time is read
 * or saved, so checkDuplicate never reports a duplicate. Each accepted message also runs
 * cleanExpiredEntries, which drops stored times older than two hours.
 */
package app.messaging

import android.app.Application
import android.content.Context

/**
 * 消息持久化对象
 * 记录已处理的服务端消息，过滤重复消息
 */
internal object DuplicateMessageGuard {
    private var application: Application? = null

    /**
     * 垃圾清理
     */
    fun cleanExpiredEntries() {
        val preferences = application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE) ?: return
        val edit = preferences.edit()
        // The cutoff is two hours back, that is 7,200,000 ms before now.
        val outors = System.currentTimeMillis() - 2 * 3600 * 1000L
        var removed = false
        preferences.all?.forEach {
            // Values that are not Long are left untouched.
            val time = it.value as? Long
            if (time != null) {
                if (time < outors) {
                    //删除
                    edit.remove(it.key)
                    removed = true
                }
            }
        }
        if (removed) {
            edit.apply()
        }
    }

    private fun getLastSentTime(key: String): Long {
        return application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE)
                ?.getLong(key, 0L) ?: 0L
    }

    fun checkDuplicate(id: String, type: String): Boolean {
        val key = "$id-$type"
        val lastSentTime = getLastSentTime(key)
        // A key "id-type" counts as a duplicate for two hours after it was saved, the cleanup's
        // cutoff; an older one is saved anew.
        return if (lastSentTime > 0L && System.currentTimeMillis() - lastSentTime <= 2 * 3600 * 1000L) {
            //重复
            true
        } else {
            // Example: for a time saved at T, a check at T+1h returns true. A check at T+3h saves
            // a new time and returns false.
            saveSentTime(key, System.currentTimeMillis())
            cleanExpiredEntries()
            false
        }
    }

    fun setApplication(context: Application?) {
        application = context
    }

    private fun saveSentTime(key: String, time: Long) =
        application?.getSharedPreferences("sp_duplicate_service_msg", Context.MODE_PRIVATE)
                ?.edit()
                ?.putLong(key, time)
                ?.apply()
}
