/*
 * Mutable holder for VIP state values, each defaulting to zero or false.
 */
package vip

class VipInfo(var timestamp:Long = 0,
              var preVip:Boolean = false,
              var vipDays:Int = 0,
              var expireTime:Long = 0,
              var exclusive:Boolean = false,
              var remainDays:Int = 0,
    var highSpeedExpireTime:Long = 0
              ) {


}
