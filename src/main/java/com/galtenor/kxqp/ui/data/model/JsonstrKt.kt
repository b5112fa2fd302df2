/*
 * Serializes any Jsonstr-marked object to a JSON string through GsonUtils.
 */
@file:JvmName("JsonstrKt")

package com.galtenor.kxqp.ui.data.model

import com.galtenor.kxqp.gs.util.GsonUtils

fun Jsonstr.toString(): String = GsonUtils.toJson(this)
