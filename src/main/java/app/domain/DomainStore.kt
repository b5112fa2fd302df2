/*
 * Keeps the main domain in a SpUtils preferences file, plus an in-memory flag that records whether
 * a domain has been checked. getMainDomain reads the stored value. setAvailableDomain can persist
 * a new value and sets the flag, while markDomainChecked only sets the flag. The flag is not
 * persisted, so every new instance starts unchecked; getInstance caches one instance per process.
 */
package app.domain

import android.content.Context
import com.galtenor.kxqp.gs.util.SpUtils

class DomainStore private constructor(context: Context) {
    private val sp: SpUtils
    /**
     * Plain field with no locking; setAvailableDomain and markDomainChecked write it, and
     * isDomainChecked reads it.
     */
    private var domainChecked = false
    init {
        sp = SpUtils.getInstance(context, SP_KEY_DOMAIN)
    }

    fun getMainDomain(): String {
        var domain = loadMainDomain()
        if (domain.isNullOrEmpty()) {
            domain = ""
            saveMainDomain("")
        }
        return domain
    }

    fun isDomainChecked(): Boolean {
        return domainChecked
    }

    private fun loadMainDomain(): String {
        return sp.getString(SP_KEY_MAIN_DOMAIN, "")
    }

    private fun saveMainDomain(newDomain: String) {
        // Empty values are never written, so this method cannot clear a stored domain.
        if (newDomain.isNotEmpty()) {
            sp.commitString(SP_KEY_MAIN_DOMAIN, newDomain)
        }
    }

    fun setAvailableDomain(availableDomain: String, updateMainDomain: Boolean) {
        if (updateMainDomain) {
            saveMainDomain(availableDomain)
        }
        // The flag is set even when updateMainDomain is false and nothing is saved.
        domainChecked = true
    }

    fun markDomainChecked() {
        domainChecked = true
    }

    companion object {
        private const val SP_KEY_DOMAIN = "sp_domain"
        private const val SP_KEY_MAIN_DOMAIN = "SP_KEY_MAIN_DOMAIN"

        @Volatile
        private var instance: DomainStore? = null

        fun create(context: Context): DomainStore {
            return DomainStore(context)
        }

        fun getInstance(context: Context): DomainStore {
            return instance ?: synchronized(this) {
                instance ?: create(context).also { instance = it }
            }
        }
    }
}
