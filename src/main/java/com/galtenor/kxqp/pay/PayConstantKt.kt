/*
 * Defines the broadcast action and extra keys that carry payment results, plus the numeric pay
 * type codes.
 */
package com.galtenor.kxqp.pay

const val ACTION_PAY_RESULT = "com.mibelor.na.action.pay.result"

const val EXTRA_RESULT_CODE = "resultCode"
const val EXTRA_RESULT_MSG = "resultMsg"
const val EXTRA_PREPAY_ID = "prepayId"
const val EXTRA_PAY_TYPE = "payType"
const val EXTRA_EXT_DATA = "extData"
const val EXTRA_PAY_BEAN = "payBean"

const val PAY_ALI = 1
const val PAY_WECHAT = 2
