/*
 * Pairs a common node and a VIP node in one value.
 */
package com.galtenor.kxqp.ui.data.model

data class NodeWrapper(val common : NodeBean, val vip : NodeBean)
