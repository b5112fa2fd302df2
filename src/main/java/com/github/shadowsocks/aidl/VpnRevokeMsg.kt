/*
 * Carries the VPN revocation state across a Parcel for onVpnRevoked: three flags, each written as
 * the int 1 or 0, and a package name. The Parcel constructor reads the fields in the same order
 * that writeToParcel writes them. Changing either order alone would shift values into the wrong
 * fields.
 */
package com.github.shadowsocks.aidl

import android.os.Parcel
import android.os.Parcelable

class VpnRevokeMsg() : Parcelable {

    var revokeStarted = false // in revoke progress

    var restartVpn = false

    ///加速相关参数
    var accelerating = false //with accelerating config
    var acceleratingPackage = "" // package for accelerating

    constructor(parcel: Parcel) : this() {
        revokeStarted = parcel.readInt() == 1
        restartVpn = parcel.readInt() == 1
        accelerating = parcel.readInt() == 1
        // A null string read back becomes "", so acceleratingPackage is never null after
        // unparcelling.
        acceleratingPackage = parcel.readString() ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "{onRevokeStart=$revokeStarted,restartVpn=$restartVpn,isAccelerating=$accelerating," +
                "acceleratingPkg=$acceleratingPackage,}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if(revokeStarted) 1 else 0)
        parcel.writeInt(if (restartVpn) 1 else 0)
        parcel.writeInt(if (accelerating) 1 else 0)
        parcel.writeString(acceleratingPackage)
    }


    /**
     * Naming the companion CREATOR exposes the static CREATOR field that the Parcelable framework
     * looks up when it rebuilds the object.
     */
    companion object CREATOR : Parcelable.Creator<VpnRevokeMsg> {
        override fun createFromParcel(parcel: Parcel): VpnRevokeMsg {
            return VpnRevokeMsg(parcel)
        }

        override fun newArray(size: Int): Array<VpnRevokeMsg?> {
            return arrayOfNulls(size)
        }
    }
}
