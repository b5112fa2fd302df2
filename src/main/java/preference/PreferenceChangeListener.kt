/*
 * Receives the store and the key after each DatabasePreferences write or removal.
 */
package preference

import datastore.BaseDataStore

interface PreferenceChangeListener {
    fun onPreferenceChanged(preferences: BaseDataStore, key: String)
}
