/*
 * Holds device status parsed by Gson. is_new is kept as a raw Int behind accessors, and only the
 * value 1 counts as a new device.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

class DeviceBean {

    @SerializedName("is_new") private var isNew: Int = 0

    @SerializedName("last_active_date") var lastActiveDate: String? = ""

    var isp:String=""

    fun isNew() : Int{
        return isNew
    }

    fun isNewDevice() : Boolean{
        return isNew == 1
    }

    fun setNew(isNew : Int){
        this.isNew = isNew;
    }

    override fun toString(): String {
        return "DeviceBean(isNew=$isNew,lastActiveDate=$lastActiveDate)"
    }


}
