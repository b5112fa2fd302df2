/*
 * Holds one proxy server's connection details and flags, mostly as nullable strings plus the two
 * ints is_hide and avail. It is Parcelable so it can be nested inside ShowExclusiveProxy's parcel.
 * Reading and writing follow one fixed field order, in which user, plugin and pluginOptions come
 * last even though they are declared first.
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Parcel
import android.os.Parcelable

class ShowProxyInfoBean() : Parcelable {
    /**
     * user, plugin and pluginOptions start as empty strings, while the other strings start null; a
     * parcel can still set any of them to null.
     */
    var user: String? = ""
    var plugin: String? = ""
    var pluginOptions: String? = ""
    var ip: String? = null
    var groupid: String? = null
    var region: String? = null
    var port: String? = null
    var key: String? = null
    var bandwidth: String? = null
    var sort: String? = null
    var appType: String? = null
    var vipgroup: String? = null
    var is_hide = 0
    var supportKcp: String? = null
    var up: String? = null
    var outUp: String? = null
    var avail = 0

    /**
     * A Parcel carries no field names, so any order other than writeToParcel's shifts every later
     * value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        ip = parcel.readString()
        groupid = parcel.readString()
        region = parcel.readString()
        port = parcel.readString()
        key = parcel.readString()
        bandwidth = parcel.readString()
        sort = parcel.readString()
        appType = parcel.readString()
        vipgroup = parcel.readString()
        is_hide = parcel.readInt()
        supportKcp = parcel.readString()
        up = parcel.readString()
        outUp = parcel.readString()
        avail = parcel.readInt()
        user = parcel.readString()
        plugin = parcel.readString()
        pluginOptions = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ip)
        parcel.writeString(groupid)
        parcel.writeString(region)
        parcel.writeString(port)
        parcel.writeString(key)
        parcel.writeString(bandwidth)
        parcel.writeString(sort)
        parcel.writeString(appType)
        parcel.writeString(vipgroup)
        parcel.writeInt(is_hide)
        parcel.writeString(supportKcp)
        parcel.writeString(up)
        parcel.writeString(outUp)
        parcel.writeInt(avail)
        parcel.writeString(user)
        parcel.writeString(plugin)
        parcel.writeString(pluginOptions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShowProxyInfoBean> {
        override fun createFromParcel(parcel: Parcel): ShowProxyInfoBean {
            return ShowProxyInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<ShowProxyInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
