/*
 * Holds a server timestamp and, for high-speed and exclusive, a flag, remaining days and expiry
 * timestamp.
 */
package com.galtenor.kxqp.ui.vip

class VipState(
    var serverTimeStamp: Long = 0,

    var isHighSpeed: Boolean = false,
    var highSpeedRemainDays: Int = 0,
    var highSpeedExpireTimeStamp: Long = 0,

    var isExclusive: Boolean = false,
    var exclusiveRemainDays: Int = 0,
    var exclusiveExpireTimeStamp: Long = 0
)
