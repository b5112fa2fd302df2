package com.galtenor.kxqp.pay.bean

class IPGoodListBean {
    //是否支持送ip 1开启 0不开启
    var equity: Int = 0
    //0 可购买
    //1 超过限制不可购买
    var isbuy: Int = 0
    /**
     * Starts empty, so an absent key yields no items.
     */
    var list: List<IPGoodBean> = ArrayList()
}
