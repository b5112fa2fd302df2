/*
 * Builds the user-facing texts for line names, status suffixes, prompts and buttons. Each function
 * picks string resources from the VIP flag and from whichever "AK" branch isBranchActive reports
 * on that call. The functions share no state and only read resources, so they can be called in any
 * order.
 */
package com.galtenor.kxqp.feature.ab.helper

import android.content.Context
import com.mibelor.na.R
import com.galtenor.kxqp.feature.ab.isBranchActive

/**
 * Joins a line label and a status suffix with no separator. For example, VIP with branch 2 gives
 * super_acceleration plus in_effect, other VIP users get high_speed_line plus accelerating, and
 * non-VIP users get normal_line plus accelerating.
 */
fun getLineName(context: Context, isVip: Boolean): String{
    val lineName = when {
        isVip && isBranchActive("AK", 2) ->  context.getString(R.string.super_acceleration)
        isVip -> context.getString(R.string.high_speed_line)
        else -> context.getString(R.string.normal_line)
    }
    val accelerating = context.getString(R.string.accelerating)
    val inEffect = context.getString(R.string.in_effect)
    // This condition is the same as the first when case, so in_effect is only ever paired with the
    // super_acceleration label.
    return lineName + if(isVip && isBranchActive("AK", 2)) inEffect else accelerating
}

fun getActivatingText(context: Context): String{
    return if(isBranchActive("AK", 2)) context.getString(R.string.super_acceleration_activating) else context.getString(R.string.high_speed_line_activating)
}

/**
 * Same as getLineName but uses the overseas labels; only the branch-2 VIP label,
 * super_acceleration, is shared with the domestic version.
 */
fun getOverseasLineName(context: Context, isVip: Boolean): String{
    val lineName = when {
        isVip && isBranchActive("AK", 2) ->  context.getString(R.string.super_acceleration)
        isVip -> context.getString(R.string.overseas_high_speed_line)
        else -> context.getString(R.string.overseas_normal_line)
    }
    val accelerating = context.getString(R.string.accelerating)
    val inEffect = context.getString(R.string.in_effect)
    return lineName + if(isVip && isBranchActive("AK", 2)) inEffect else accelerating
}

fun getLineExpireText(context: Context): String{
    val line = context.getString(R.string.line)
    val superAcceleration = context.getString(R.string.super_acceleration)
    val expireDate = context.getString(R.string.expire_date)
    // Branch 2 swaps the generic line prefix for super_acceleration, and expire_date is appended
    // in both cases.
    return if(isBranchActive("AK", 2)) superAcceleration + expireDate else line + expireDate
}

fun getEnterGameText(context: Context, isVip: Boolean): String{
    return when {
        // enter_game_using_line is a format pattern, and the chosen line name fills its
        // placeholder.
        isVip && isBranchActive("AK", 2) -> String.format(context.getString(R.string.enter_game_using_line), context.getString(R.string.super_acceleration))
        isVip -> String.format(context.getString(R.string.enter_game_using_line), context.getString(R.string.high_speed_line))
        else -> String.format(context.getString(R.string.enter_game_using_line), context.getString(R.string.normal_line))
    }
}

fun getOpeningText(context: Context): String{
    return if(isBranchActive("AK", 2)) context.getString(R.string.opening_super_acceleration) else context.getString(R.string.opening_high_speed_line)
}

fun getUpgradeButtonText(context: Context): String{
    // Branch 1 is checked before branch 2, so if both report active, the member_center text wins.
    return if(isBranchActive("AK", 1)) context.getString(R.string.member_center)
    else if(isBranchActive("AK", 2)) context.getString(R.string.open_super_acceleration)
    else context.getString(R.string.game_line_upgrade)
}

fun getPackageText(context: Context): String{
    // Uses the same branch priority as getUpgradeButtonText: branch 1 first, then branch 2, then
    // the default.
    return if(isBranchActive("AK", 1)) context.getString(R.string.member_package)
    else if(isBranchActive("AK", 2)) context.getString(R.string.super_acceleration_package)
    else context.getString(R.string.game_high_speed_line)
}
