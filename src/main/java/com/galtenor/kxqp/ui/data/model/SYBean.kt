/*
 * Holds a nullable has flag, which isHas treats as true only when it is exactly 1, plus four id
 * strings that start empty.
 */
package com.galtenor.kxqp.ui.data.model

data class SYBean(val has: Int?) {
    var user_external_id: String = ""
    var user_union_id: String = ""
    var user_account_id: String = ""
    var user_corp_id: String = ""

    fun isHas(): Boolean {
        if (has != null && has == 1) {
            return true
        }
        return false
    }
}
