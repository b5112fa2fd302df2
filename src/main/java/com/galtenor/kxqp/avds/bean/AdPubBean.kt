package com.galtenor.kxqp.avds.bean

import com.galtenor.kxqp.splash.bean.AdShowDayBean
import com.galtenor.kxqp.splash.bean.NewShakeBean

/**
 * Holds a time value and lists of shake and daily show entries, all nullable until assigned.
 */
class AdPubBean {
    var time: TimeDTO? = null
    var shake: List<NewShakeBean>? = null
    var show: List<AdShowDayBean>? = null
    override fun toString(): String {
        return "AdPubBean(time=$time, shake=$shake, show=$show)"
    }

}
