/*
 * Groups a switch, a tag and optional button entries; info stays null until assigned.
 */
package com.galtenor.kxqp.avds.config

class AdToNoAdBean {

    var switch = 0
    var tag = ""
    var info: List<ToNoAdBtnBean> ?= null

    override fun toString(): String {
        return "AdToNoAdBean(switch=$switch, tag='$tag', info=$info)"
    }


}
