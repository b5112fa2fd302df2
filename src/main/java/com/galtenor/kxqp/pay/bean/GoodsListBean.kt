/*
 * Groups three lists, VIP goods, exclusive proxy goods and exclusive regions, each starting as an
 * empty list.
 */
package com.galtenor.kxqp.pay.bean

import com.galtenor.kxqp.ui.data.model.ShowExclusiveProxy

class GoodsListBean {
    var vip: List<GoodsBean> = ArrayList()//vip会员
    var exclusiveProxy: List<GoodsBean> = ArrayList()//专属代理
    var exclusiveRegions: List<ShowExclusiveProxy> = ArrayList()
}
