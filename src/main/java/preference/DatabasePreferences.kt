/*
 * Implements BaseDataStore on top of kvPairDao. Each getter falls back to the given default when
 * nothing is stored. Each write or removal then notifies every registered PreferenceChangeListener
 * with the changed key, on the calling thread.
 */
package preference

import com.github.shadowsocks.database.a_2
import datastore.BaseDataStore

open class DatabasePreferences(private val kvPairDao: a_2.b_2) : BaseDataStore() {
    private val listeners = HashSet<PreferenceChangeListener>()

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getBooleanOrNull(key) ?: defaultValue
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return getIntOrNull(key) ?: defaultValue
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return getStringOrNull(key) ?: defaultValue
    }

    override fun putBoolean(key: String, value: Boolean) {
        kvPairDao.a(a_2(key).i(value))
        notifyListeners(key)
    }

    override fun putInt(key: String, value: Int) {
        // Ints are stored as Long, so getLong reads them back. getIntOrNull narrows with toInt, so
        // 4294967297 written by putLong reads as 1.
        kvPairDao.a(a_2(key).g(value.toLong()))
        notifyListeners(key)
    }

    override fun putString(key: String, value: String?) {
        // A null string deletes the key instead of storing null, and remove sends the
        // notification.
        if (value == null) {
            remove(key)
        } else {
            kvPairDao.a(a_2(key).h(value))
            notifyListeners(key)
        }
    }

    fun notifyListeners(key: String) = listeners.forEach { it.onPreferenceChanged(this, key) }

    fun getBooleanOrNull(key: String): Boolean? {
        return kvPairDao.b(key)?.a()
    }

    fun getIntOrNull(key: String): Int? {
        return kvPairDao.b(key)?.c()?.toInt()
    }

    fun getStringOrNull(key: String): String? {
        return kvPairDao.b(key)?.d()
    }

    open fun getLong(key: String, defaultValue: Long): Long {
        return getLongOrNull(key) ?: defaultValue
    }

    fun getLongOrNull(key: String): Long? {
        return kvPairDao.b(key)?.c()
    }

    open fun putLong(key: String, value: Long) {
        kvPairDao.a(a_2(key).g(value))
        notifyListeners(key)
    }

    /**
     * Listeners sit in a HashSet, so adding the same one twice keeps one entry and returns false.
     */
    fun addListener(listener: PreferenceChangeListener) = listeners.add(listener)

    fun remove(key: String) {
        kvPairDao.delete(key)
        notifyListeners(key)
    }
}
