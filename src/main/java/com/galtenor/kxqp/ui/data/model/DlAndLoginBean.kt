package com.galtenor.kxqp.ui.data.model

class DlAndLoginBean(val d_area: NodeWrapper, val x_area: NodeWrapper) {

    /**
     *获取dl对应node节点数据
     *@para isLogin: 是否登录
     *@return NodeBean: DL node节点 **/
    fun getDLNode(isLogin: Boolean): NodeBean {
        // Only x_area is consulted; logged-in users get the vip node, everyone else the common
        // node.
        return if (isLogin) x_area.vip else x_area.common
    }

}
