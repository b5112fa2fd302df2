/*
 * Mutable holder for lists of positions, platforms and ad ids, plus a switch value and rule id,
 * which Gson maps to and from JSON.
 */
package com.galtenor.kxqp.avds.bean

import com.google.gson.annotations.SerializedName

class SaveAdMediaBean {
    var pos : ArrayList<Int> = ArrayList()
    var plats : ArrayList<Int> = ArrayList()
    /**
     * Gson reads and writes this list under the JSON key adIds, not ids.
     */
    @SerializedName("adIds")
    var ids : ArrayList<String> = ArrayList()
    var `switch` : Int = 0
    var ruleId : Int = 0

    override fun toString(): String {
        return "SaveAdMediaBean(pos=$pos, plats=$plats, ids=$ids, switch=${`switch`}, ruleId=$ruleId)"
    }
}
