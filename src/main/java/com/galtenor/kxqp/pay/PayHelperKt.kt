/*
 * Stage codes for PayHelper.payState, plus the shared log tag.
 */
package com.galtenor.kxqp.pay

internal const val PAY_STATE_NOT_START = 0
internal const val PAY_STATE_GET_ORDER = 1
internal const val PAY_STATE_JUMP_PAY = 2
const val TAG = "PayHelper"
