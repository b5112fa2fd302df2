package com.galtenor.kxqp.ui.data.model

/**
 * 标记 data class 可 json 字符串化
 */
interface Jsonstr
