/*
 * Builds and shows the app's prompt dialogs (activation reminders, lucky-draw and group invites,
 * market rating, storage and usage permission, game line choice, VIP expiry). Most functions
 * follow one pattern: configure a dialog, make each button report a BI click through
 * reportDialogClick and then invoke the caller's callback, and show the dialog only when the
 * activity is at least STARTED, logging the display with reportDialogShow. In the callbacks, 1
 * means cancel or later, 2 means confirm, and 3 means the rating dialog's feedback button. Some
 * functions store the time a dialog was shown in the "sp_vip_related" preferences so later calls
 * can throttle it. The JvmName annotation sets the Java-facing class name to DialogUtilKt.
 */
@file:JvmName("DialogUtilKt")

package com.galtenor.kxqp.gs.util

import abtest.AbUtil
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import wx.assistant.AssistantHelp
import boot.BootUtil
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.util.ToastUtil
import account.dialog.DeviceInfo
import account.dialog.TextFormatter
import account.dialog.UserManager
import app.dialog.ConfirmDialog
import app.dialog.FlatButtonDialog
import app.dialog.PreVipDialog
import app.dialog.RatingDialog
import app.dialog.SelectGameLineDialog
import app.dialog.VipGiftPackDialog
import app.dialog.VipPreDialog
import app.download5.GameInfoCache
import app.download5.GlobalDownloadSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger
import app.stats3.BiReporter
import app.storage2.AndroidDataUriHelper
import app.storage2.ScopedStorage
import ad.version.DayElapsedChecker
import app.util.FeedbackUtil
import util.MarketHelper
import vip.openVipPurchase
import vip.openVipPurchaseForGame


/**
 * 日常提示激活弹窗
 */
fun showPreVipDialog(activity: FragmentActivity, preVipDay: Int, callback: (selectIndex: Int) -> Unit) {
    // Each early return in this chain exits silently: no dialog, no report, no callback, and no
    // stored timestamp.
    if (!BootUtil.checkBoot(activity)) return
    //登录了就不提示
    if (UserManager.isLoggedIn(activity)) return

    //开通成功过就不提示，或者有新设备特权也不提示
    if (VipManager.getInstance(activity).getVipPurchaseSuccess() || VipManager.getInstance(activity).isNewDevicePreVip()) return
    // A missing key reads as 0L. The two-day check below compares against this value, and the
    // value is only written after the dialog has actually been shown.
    val lastTime = SpUtils.getInstance(activity, "sp_vip_related").getLong(
        "SP_KEY_PRE_VIP_DIALOG_SHOW_TIME", 0L
    )

    //没到间隔则不提示
    if (!DayElapsedChecker.isDaysElapsed(lastTime, 2)) return

    // Fills preVipDay into the resource's format argument, then parses the result as HTML so
    // markup in the string is styled. For example, preVipDay = 3 puts 3 into the placeholder.
    val dialog = VipPreDialog(activity.supportFragmentManager)
    val text = activity.getString(R.string.tv_pre_vip_not_activate)
    val format = String.format(text, preVipDay)
    val title = Html.fromHtml(format)
    dialog.setTitle(title)
    // Both buttons close the dialog themselves, so the listeners below only report and notify.
    dialog.setDismissOnConfirm(true)
    dialog.setDismissOnCancel(true)

    dialog.setOnCancelListener {
        reportDialogClick(
            "加速页_日常提示激活弹窗",
            "加速页_日常提示激活弹窗_稍后激活按钮",
            "弹窗取消"
        )
        callback.invoke(1)
    }

    dialog.setOnConfirmListener {
        reportDialogClick(
            "加速页_日常提示激活弹窗",
            "加速页_日常提示激活弹窗_立即激活按钮",
            "去登录激活高速线路"
        )
        callback.invoke(2)
        // Login callbacks are set up only after the caller has received 2.
        AccountUtil.initLoginCallbacks(activity)
    }

    // If the activity is below STARTED, nothing is shown and the timestamp stays unchanged, so the
    // next call can try again without waiting out the interval.
    if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        dialog.showDialog()
        reportDialogShow("加速页_日常提示激活弹窗")
        SpUtils.getInstance(activity, "sp_vip_related").commitLong(
            "SP_KEY_PRE_VIP_DIALOG_SHOW_TIME",
            System.currentTimeMillis()
        )
    }
}


/**
 * Sends one click event with four fields. page_type is fixed to the dialog page value, and the
 * other three come from the arguments unchanged.
 */
fun reportDialogClick(dialogName: String,btnName:String,btnFunction:String){
    val map = hashMapOf<String,String>()
    map["dialog_name"] = dialogName
    map["page_type"] = "弹窗页"
    map["button_name"] = btnName
    map["button_function"] = btnFunction
    BiReporter.reportClickEvent(map)
}

/**
 * Display events carry dialog_type "弹窗". reportToastShow sends the same event with "toast"
 * instead.
 */
fun reportDialogShow(dialogName:String){
    val map = hashMapOf<String,String>()
    map["dialog_type"] = "弹窗"
    map["dialog_name"] = dialogName
    BiReporter.reportDialogShow(map)
}

fun reportToastShow(dialogName:String){
    val map = hashMapOf<String,String>()
    map["dialog_type"] = "toast"
    map["dialog_name"] = dialogName
    BiReporter.reportDialogShow(map)
}

/**
 * 实名弹窗抽奖提示（后引流）
 * @param isVipBuy true为高速线路购买后抽奖弹窗，false为实名认证成功后抽奖弹窗
 */
fun showLuckyDrawDialog(
    activity: FragmentActivity,
    isVipBuy: Boolean,
    callback: (selectIndex: Int) -> Unit
) {
    // The AL experiment group picks the message and confirm text. Group 1 uses "claim now" and
    // group 2 uses "join now". Any other group returns before showing anything or invoking the
    // callback.
    val dialog = FlatButtonDialog(activity.supportFragmentManager)
    when {
        AbUtil.isAbEffective("AL", 1) -> {
            dialog.setMsg(Html.fromHtml(activity.getString(R.string.lucky_draw_real_name_al1)))
            dialog.setCancelText(activity.getString(R.string.show_next_time))
            dialog.setConfirmText(activity.getString(R.string.claim_now))
        }
        AbUtil.isAbEffective("AL", 2) -> {
            dialog.setMsg(Html.fromHtml(activity.getString(R.string.lucky_draw_real_name_al2)))
            dialog.setCancelText(activity.getString(R.string.show_next_time))
            dialog.setConfirmText(activity.getString(R.string.join_now))
        }

        else -> return
    }

    dialog.setTitle(Html.fromHtml(activity.getString(R.string.lucky_draw_real_name_al_title)))
    dialog.setConfirmTextColor(Color.parseColor("#00B250"))
    // The event name is prefixed with the current page. A page called Home gives "Home_实名认证后引流弹窗",
    // and the button names add their own suffix to this name.
    val dialogName = "${BiReporter.getCurrentPage()}_实名认证后引流弹窗"
    dialog.onCancel {
        reportDialogClick(
            dialogName,
            "${dialogName}_不感兴趣按钮",
            "弹窗取消"
        )
        callback.invoke(1)
    }

    dialog.onConfirm {
        reportDialogClick(
            dialogName,
            "${dialogName}_立即抽奖按钮",
            "跳转小程序"
        )
        callback.invoke(2)
        // The AB group is read again at click time. In group 1, isVipBuy decides between the
        // VIP-bought entry and the identification entry. Group 2 always joins the group, whatever
        // isVipBuy is.
        when {
            AbUtil.isAbEffective("AL", 1) -> {
                if(isVipBuy){
                    AssistantHelp.openVipBought(activity)
                }else{
                    AssistantHelp.openIdentification(activity)
                }

            }
            AbUtil.isAbEffective("AL", 2) -> {
                AssistantHelp.joinGroupFromIdentification(activity)
            }
        }

    }
    // The show report uses the same page-prefixed name as the click reports, so both can be
    // matched.
    if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        dialog.showDialog()
        reportDialogShow(dialogName)
    }

}

/**
 * 应用市场好评弹窗
 */
fun showAppRatingDialog(activity: FragmentActivity, callback: (selectIndex: Int) -> Unit){
    // The dialog is built inside a Main-dispatcher coroutine, so this function returns before the
    // dialog exists. The STARTED check runs when the coroutine executes, not when the function is
    // called.
    GlobalScope.launch(Dispatchers.Main){
        val dialog = RatingDialog(activity.supportFragmentManager)

        val dialogName = "${BiReporter.getCurrentPage()}_应用市场好评弹窗"
        // Three buttons map to three codes: feedback gives 3 and opens feedback with argument 3,
        // rating gives 2 and opens the app market, and "next time" gives 1.
        dialog.onFeedback {
            reportDialogClick(dialogName,"${dialogName}_问题吐槽按钮","进入反馈页")
            callback.invoke(3)
            FeedbackUtil.showFeedback(activity, 3)
        }
        dialog.onConfirm {
            reportDialogClick(dialogName,"${dialogName}_好评鼓励按钮","进入应用市场")
            callback.invoke(2)
            MarketHelper.openMarket(activity)
        }
        dialog.onNextTime {
            reportDialogClick(dialogName,"${dialogName}_下次再说按钮","弹窗取消")
            callback.invoke(1)
        }



        if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
            dialog.showDialog()
            reportDialogShow(dialogName)
        }
    }

}

/**
 * 弹出11及以上申请外部存储权限
 */
fun showDataPermissionDialog(
    activity: FragmentActivity,
    callback: (selectIndex: Int) -> Unit
){
    // TextUtils.isEmpty covers both null and "", and either falls back to the app_name string
    // resource.
    var applyName = DeviceInfo.getAppName(activity)
    if(TextUtils.isEmpty(applyName)){
        applyName = activity.resources.getString(com.qq.e.R.string.app_name)
    }
    // On Android R or later without scoped storage, a non-cancelable dialog asks for
    // data-directory permission. Every other case goes to the else branch.
    if(AndroidDataUriHelper.isAndroidROrLater() && !ScopedStorage.isScopedStorage()){
        val dialog = ConfirmDialog(activity.supportFragmentManager)
        dialog.setMessage(activity.getString(R.string.request_11_data_permission, applyName))
        dialog.setCancelText(activity.getString(R.string.cancel))
        dialog.setConfirmText(activity.getString(R.string.btn_go_grant))
        dialog.setDismissOnConfirm(true)
        dialog.setDismissOnCancel(true)
        dialog.setCancelable(false)
        dialog.setOnCancelListener {
            reportDialogClick("data目录权限弹窗","data目录权限弹窗_取消按钮","取消按钮")
            callback.invoke(1)
        }
        dialog.setOnConfirmListener {
            reportDialogClick("data目录权限弹窗","data目录权限弹窗_前往授权按钮","前往授权按钮")
            callback.invoke(2)
        }

        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
            dialog.showDialog()
            reportDialogShow("data目录权限弹窗")
        }
    }else{
        // The message depends only on the Android version: all-files permission text on R or
        // later, general storage permission text below it.
        val dialog = ConfirmDialog(activity.supportFragmentManager).apply {
            val message = if (AndroidDataUriHelper.isAndroidROrLater()) {
                activity.getString(R.string.game_hanzify_all_file_permission)
            } else {
                activity.getString(R.string.game_hanzify_storage_permission)
            }
            setDismissOnCancel(true)
            setConfirmText(activity.getString(R.string.btn_go_grant))
                .setMessage(message)
                .setConfirmBackground(R.drawable.bg_cor10_radus8)
                .setOnCancelListener {
                    reportDialogClick("data目录权限弹窗","data目录权限弹窗_取消按钮","取消按钮")
                    callback.invoke(1)
                }.setOnConfirmListener {
                    reportDialogClick("data目录权限弹窗","data目录权限弹窗_前往授权按钮","前往授权按钮")
                    callback.invoke(2)
                    it.dismiss()
                }
                .showDialog()
        }
    }
}


/**
 * pubg引导清除谷歌商店数据弹窗
 */
fun showCleanGpDataDialog(activity: FragmentActivity,callback: (selectIndex: Int) -> Unit):ConfirmDialog{
    // Confirm does not dismiss this dialog and it cannot be cancelled, so the returned instance is
    // the caller's way to close it after the user acts.
    val dialog = ConfirmDialog(activity.supportFragmentManager)
    dialog.setMessage(activity.getString(R.string.clean_gp_data_text))
    dialog.setCancelText(activity.getString(R.string.btn_ignore_acc))
    dialog.setConfirmText(activity.getString(R.string.btn_go_clean))
    dialog.setDismissOnConfirm(false)
    dialog.setDismissOnCancel(true)
    dialog.setCancelable(false)
    dialog.setOnCancelListener {
        reportDialogClick("pubg引导清理谷歌商店数据弹窗","pubg引导清理谷歌商店数据弹窗_忽略并加速按钮","忽略并加速按钮")
        callback.invoke(1)
    }
    dialog.setOnConfirmListener {
        reportDialogClick("pubg引导清理谷歌商店数据弹窗","pubg引导清理谷歌商店数据弹窗_前往清空按钮","前往清空按钮")
        callback.invoke(2)
    }

    if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
        reportDialogShow("pubg引导清理谷歌商店数据弹窗")
    }

    return dialog
}


/**
 * 进群弹窗
 */
fun showInviteToGroupDialog(activity: FragmentActivity,gamePkgName:String,callback: (selectIndex: Int) -> Unit){
    // The game name is looked up synchronously before the coroutine starts. Only the dialog
    // construction runs later on the main thread.
    val gameName = GameInfoCache.getGameInfo(activity,gamePkgName).name
    GlobalScope.launch(Dispatchers.Main){
        val dialog =  FlatButtonDialog(activity.supportFragmentManager)
        // The title is the game name shortened by TextFormatter with a limit of 12, followed by
        // the invite suffix.
        dialog.setTitle(TextFormatter.truncateWithEllipsis(gameName,12) + activity.getString(R.string.invite_to_group))
        dialog.setMsg(activity.getString(R.string.lucky_draw_after_game))
        dialog.setCancelText(activity.getString(R.string.show_next_time))
        dialog.setConfirmText(activity.getString(R.string.join_now))
        val dialogName = "${BiReporter.getCurrentPage()}_游戏群弹窗"
        dialog.onCancel {
            reportDialogClick(dialogName,"${dialogName}_下次再说按钮","弹窗取消")
            callback.invoke(1)
        }
        // Confirm only reports and returns 2. Opening the group is left to the caller.
        dialog.onConfirm {
            reportDialogClick(dialogName,"${dialogName}_立即加入按钮","跳转小程序")
            callback.invoke(2)
        }
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
            dialog.showDialog()
            reportDialogShow(dialogName)
        }
    }
}


/**
 * 即将跳转微信确认弹窗
 */
fun showConfirmJumpWechatDialog(activity: FragmentActivity, msg: CharSequence, callback: (selectIndex: Int) -> Unit){

    val dialog =  FlatButtonDialog(activity.supportFragmentManager)
    dialog.setMsg(msg)

    dialog.setCancelText(activity.getString(R.string.cancel))
    dialog.setConfirmText(activity.getString(R.string.confirm))

    val dialogName = "${BiReporter.getCurrentPage()}_即将跳转微信确认弹窗"
    // Dismissal also delivers 1, without a click report, so callers get 1 through this path as
    // well as through the cancel button.
    dialog.onDismissed {
        callback.invoke(1)
    }

    dialog.onCancel {
        reportDialogClick(
            dialogName,
            "${dialogName}_取消按钮",
            "弹窗取消"
        )
        callback.invoke(1)
    }
    dialog.onConfirm {
        reportDialogClick(
            dialogName,
            "${dialogName}_确认按钮",
            "跳转小程序"
        )
        callback.invoke(2)
    }
    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
        reportDialogShow(dialogName)
    }

}




/**
 *  VIP购买后抽奖弹窗
 */
fun showVipDrawWxDialog(activity: FragmentActivity){
    // This dialog records no events and takes no callback. Only the confirm button does anything,
    // opening the VIP-bought entry.
    val dialog = FlatButtonDialog(activity.supportFragmentManager)
    dialog.setTitle(activity.getString(R.string.lucky_draw_after_buy_vip_title))
    dialog.setTitleStyle(18f,true)
    dialog.setMsg(activity.getString(R.string.lucky_draw_after_buy_vip_content))
    dialog.setCancelText(activity.getString(R.string.show_next_time))
    dialog.setConfirmText(activity.getString(R.string.lucky_draw_jump_wx))


    // The confirm text colour is set from a fixed hex value.
    dialog.setConfirmTextColor(Color.parseColor("#00B14F"))

    dialog.onConfirm {
        AssistantHelp.openVipBought(activity)
    }
    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
    }
}

/**
 * VIP购买后实名抽奖弹窗，AL实验生效时改为引流弹窗
 */
fun showRealNameVipDialog(activity: FragmentActivity){

    // Both AL groups hand off to showLuckyDrawDialog with isVipBuy = true and an empty callback.
    // Without an active group, the older dialog below is built.
    when {
        AbUtil.isAbEffective("AL", 1) -> {
            showLuckyDrawDialog(activity,true){
            }
        }
        AbUtil.isAbEffective("AL", 2) -> {
            showLuckyDrawDialog(activity,true){
            }
        }
        else -> {
            val dialog = FlatButtonDialog(activity.supportFragmentManager)
            dialog.setMsg(activity.getString(R.string.lucky_draw_real_name))

            dialog.setCancelText(activity.getString(R.string.no_interest))
            dialog.setConfirmText(activity.getString(R.string.claim_vip_now))

            dialog.setConfirmTextColor(Color.RED)
            val dialogName = "${BiReporter.getCurrentPage()}_VIP购买后抽奖弹窗"
            // The dismiss handler is empty, so dismissal reports nothing.
            dialog.onDismissed {
            }

            dialog.onCancel {
                reportDialogClick(
                    dialogName,
                    "${dialogName}_不感兴趣按钮",
                    "弹窗取消"
                )
            }
            dialog.onConfirm {
                reportDialogClick(
                    dialogName,
                    "${dialogName}_立即抽奖按钮",
                    "跳转小程序"
                )
                // The fallback dialog has no callback. Confirm reports the click and opens the
                // VIP-bought entry directly.
                AssistantHelp.openVipBought(activity)
            }
            if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
                dialog.showDialog()
                reportDialogShow(dialogName)
            }
        }
    }
}



/**
 * 实名成功弹窗
 * @param callback 回调
 */
fun showRealNameSuccessDialog(activity: FragmentActivity,callback: (selectIndex: Int) -> Unit){

    // Either AL group forwards the lucky-draw result to the caller unchanged, with isVipBuy =
    // false so group 1 opens the identification entry.
    when{
        AbUtil.isAbEffective("AL", 1)
                || AbUtil.isAbEffective("AL", 2) ->{
            showLuckyDrawDialog(activity,false){
                callback.invoke(it)
            }
        }
        else ->{
            val dialog = FlatButtonDialog(activity.supportFragmentManager)
            dialog.setMsg(activity.getString(R.string.lucky_draw_real_name))

            dialog.setCancelText(activity.getString(R.string.no_interest))
            dialog.setConfirmText(activity.getString(R.string.claim_vip_now))

            dialog.setConfirmTextColor(Color.RED)
            val dialogName = "${BiReporter.getCurrentPage()}_实名认证成功后抽奖弹窗"
            dialog.onCancel {
                reportDialogClick(
                    dialogName,
                    "${dialogName}_不感兴趣按钮",
                    "弹窗取消"
                )
                callback.invoke(1)
            }
            dialog.onConfirm {
                reportDialogClick(
                    dialogName,
                    "${dialogName}_立即抽奖按钮",
                    "跳转小程序"
                )
                callback.invoke(2)
                // The caller is told 2 before the identification entry opens.
                AssistantHelp.openIdentification(activity)
            }
            if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
                dialog.showDialog()
                reportDialogShow(dialogName)
            }
        }
    }


}




/**
 * 高速线路购买成功提示激活弹窗
 */
fun showPurchaseSuccessDialog(activity: FragmentActivity,title: CharSequence, callback: (selectIndex: Int) -> Unit){
    // Unlike showPreVipDialog, there is no boot, login, purchase or interval check here, and
    // nothing is stored after showing. The title is shown exactly as the caller passes it.
    val dialog = VipPreDialog(activity.supportFragmentManager)
    dialog.setTitle(title)
    dialog.setDismissOnConfirm(true)
    dialog.setDismissOnCancel(true)

    dialog.setOnCancelListener {
        reportDialogClick(
            "购买高速线路成功提示激活弹窗",
            "购买高速线路成功提示激活弹窗_稍后激活按钮",
            "弹窗取消"
        )
        callback.invoke(1)
    }

    dialog.setOnConfirmListener {
        reportDialogClick(
            "购买高速线路成功提示激活弹窗",
            "购买高速线路成功提示激活弹窗_立即激活按钮",
            "去登录激活高速线路"
        )
        callback.invoke(2)
        // Confirm reports, returns 2, then sets up the login callbacks, in the same order as the
        // daily activation reminder.
        AccountUtil.initLoginCallbacks(activity)
    }

    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
        reportDialogShow("购买高速线路成功提示激活弹窗")
    }
}


/**
 * 恭喜获得线路大礼包弹窗
 */
fun showGiftDialog(activity: FragmentActivity,preVipDay: Int, callback: (selectIndex: Int) -> Unit){

    val dialog = VipGiftPackDialog(activity.supportFragmentManager)
    dialog.setDayCount(preVipDay)

    // Only confirm is wired. No cancel listener is set, so the callback receives only 2.
    dialog.setDismissOnConfirm(true)

    // Login state picks the button text when the dialog is built, and it is checked again when the
    // button is clicked. Logging in while the dialog is open changes the reported button and skips
    // setting up login.
    if( UserManager.isLoggedIn(activity)){
        dialog.setConfirmText(activity.getString(R.string.confirm))
    } else {
        dialog.setConfirmText(activity.getString(R.string.activate_vip_by_login))
    }

    dialog.setOnConfirmListener {
        if(UserManager.isLoggedIn(activity)){
            reportDialogClick(
                "恭喜获得线路大礼包弹窗",
                "恭喜获得线路大礼包弹窗_确认按钮",
                "去登录激活高速线路"
            )

        }else{
            reportDialogClick(
                "恭喜获得线路大礼包弹窗",
                "恭喜获得线路大礼包弹窗_登录账号激活按钮",
                "去登录激活高速线路"
            )
            AccountUtil.initLoginCallbacks(activity)
        }
        // The callback receives 2 after the click report and after any login setup, in both
        // branches.
        callback.invoke(2)

    }

    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
        reportDialogShow("恭喜获得线路大礼包弹窗")
    }

}


/**
 * 恭喜获得高速线路弹窗
 */
fun showSomeDayDialog(activity: FragmentActivity,preVipDay: Int, callback: (selectIndex: Int) -> Unit){

    val dialog = PreVipDialog(activity.supportFragmentManager)

    // String.format puts preVipDay into the message template. The text is plain, not HTML as in
    // showPreVipDialog.
    val text = activity.getString(R.string.tv_some_day)
    val format = String.format(text, preVipDay)
    dialog.setMessage(format)


    dialog.setDismissOnConfirm(true)

    if( UserManager.isLoggedIn(activity)){
        dialog.setConfirmText(activity.getString(R.string.confirm))
    } else {
        dialog.setConfirmText(activity.getString(R.string.activate_vip_by_login))
    }

    // This handler follows showGiftDialog: the login check at click time chooses the reported
    // button name and whether login callbacks are set up.
    dialog.setOnConfirmListener {
        if(UserManager.isLoggedIn(activity)){
            reportDialogClick(
                "恭喜获得高速线路弹窗",
                "恭喜获得高速线路弹窗_确认按钮",
                "去登录激活高速线路"
            )

        }else{
            reportDialogClick(
                "恭喜获得高速线路弹窗",
                "恭喜获得高速线路弹窗_登录账号激活按钮",
                "去登录激活高速线路"
            )
            AccountUtil.initLoginCallbacks(activity)
        }
        callback.invoke(2)

    }

    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
        reportDialogShow("恭喜获得高速线路弹窗")
    }

}





/**
 * 选择游戏线路弹窗
 */
fun showSelectGameLineDialog(activity: FragmentActivity,info: GameInfo){

    // The dialog takes the whole GameInfo. Only its name goes into the message, while its
    // packageName drives the download or the purchase.
    val dialog = SelectGameLineDialog(activity.supportFragmentManager, info)

    dialog.setMessage(
        String.format(
            activity.getString(R.string.select_high_speed_line_for_game),
            info.name
        )
    )

    dialog.setCallBack { dialog, which ->
        Logger.d("GlobalDownloadSupport", "SelectGameLineDialog callback: $which")
        // The dialog reports a choice code. Codes 0 and 1 both start the download, and only 1
        // shows the success toast first. Code 2 shows an error toast, code 3 opens the VIP
        // purchase for this game's package, and any other code does nothing.
        when (which) {
            0, 1 -> {
                if (which == 1) {
                    ToastUtil.showToast(activity, R.string.select_game_line_success)
                }
                // The download support instance is bound to this activity before confirming. Its
                // result callback shows an error toast only when suc is false.
                GlobalDownloadSupport.getInstanceWithContext(activity)
                    .bindContext(activity)
                    .confirmDownload(info.packageName, activity,
                        callBack = { suc ->
                            if (!suc) {
                                ToastUtil.showToast(activity, R.string.acc_error)
                            }
                        })
            }
            2 -> {
                ToastUtil.showToast(activity, R.string.select_game_line_error)
            }
            3 -> {
                openVipPurchaseForGame(
                   activity,
                   info.packageName
                )
            }
        }
    }

    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        // This dialog is shown through showWithTracking rather than showDialog, and no
        // reportDialogShow call is made here.
        dialog.showWithTracking()
    }
}



/**
 * 使用统计提示弹窗
 */
fun showUsageStatsDialog(
    activity: FragmentActivity,
    callback: (selectIndex: Int) -> Unit
):ConfirmDialog{
    // This dialog cannot be cancelled and is returned, like showCleanGpDataDialog, but both of its
    // buttons dismiss it.
    val dialog = ConfirmDialog(activity.supportFragmentManager)
    dialog.setMessage(activity.getString(R.string.dialog_usage_permission_text))
    dialog.setCancelText(activity.getString(R.string.show_next_time))
    dialog.setConfirmText(activity.getString(R.string.btn_go_grant))
    dialog.setDismissOnConfirm(true)
    dialog.setDismissOnCancel(true)
    dialog.setCancelable(false)

    dialog.setOnCancelListener {
        reportDialogClick("pubg使用统计权限弹窗","pubg使用统计权限弹窗_取消按钮","取消按钮")
        callback.invoke(1)
    }
    dialog.setOnConfirmListener {
        reportDialogClick("pubg使用统计权限弹窗","pubg使用统计权限弹窗_前往授权按钮","前往授权按钮")
        callback.invoke(2)
    }
    if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
        reportDialogShow("pubg使用统计权限弹窗")
    }
    return dialog
}


/**
 * 高速线路到期提示弹窗
 * @param packageName 游戏包名，可为空
 */
fun showVipExpiredDialog(
    activity: FragmentActivity,
    packageName:String?,
    callback: (selectIndex: Int) -> Unit
){
    val dialog = ConfirmDialog(activity.supportFragmentManager)
    dialog.setMessage(activity.getString(R.string.vip_expired))
    dialog.setCancelText(activity.getString(R.string.cancel))
    dialog.setConfirmText(activity.getString(R.string.goto_open))
    dialog.setDismissOnConfirm(true)
    dialog.setDismissOnCancel(true)

    dialog.setOnCancelListener {
        reportDialogClick("高速线路到期弹窗","高速线路到期弹窗_取消按钮","弹窗取消")
        callback.invoke(1)
    }
    dialog.setOnConfirmListener {
        reportDialogClick("高速线路到期弹窗","高速线路到期弹窗_去开启按钮","进入线路升级页")
        callback.invoke(2)
        // A null packageName is passed straight to openVipPurchaseForGame. The caller receives 2
        // before the purchase page opens.
        openVipPurchaseForGame(activity,packageName)
    }
    if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
        reportDialogShow("高速线路到期弹窗")
        // 按用户记录弹窗展示时间
        SpUtils.getInstance(activity, "sp_vip_related").commitLong(
            "SP_KEY_VIP_EXPIRED_DIALOG_SHOW_TIME_"+UserManager.getUserId(activity),System.currentTimeMillis())
    }
}


/**
 * 高速线路即将到期提示弹窗
 */
fun showVipAboutToExpireDialog(activity: FragmentActivity,
                               callback: (selectIndex: Int) -> Unit){
    val dialog = ConfirmDialog(activity.supportFragmentManager)
    // The message is parsed as HTML. No show time is stored for this dialog, unlike the expired
    // dialog.
    dialog.setMessage(Html.fromHtml(activity.getString(R.string.vip_is_about_to_expire)))
    dialog.setCancelText(activity.getString(R.string.cancel))
    dialog.setConfirmText(activity.getString(R.string.goto_renew))
    dialog.setDismissOnConfirm(true)
    dialog.setDismissOnCancel(true)
    dialog.setOnCancelListener {
        reportDialogClick("高速线路即将到期弹窗","高速线路即将到期弹窗_取消按钮","弹窗取消")
        callback.invoke(1)
    }
    dialog.setOnConfirmListener {
        reportDialogClick("高速线路即将到期弹窗","高速线路即将到期弹窗_去续费按钮","进入线路升级页")
        callback.invoke(2)
        // Renewal opens the general purchase page with no game package, unlike the expired dialog.
        openVipPurchase(activity)
    }
    if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
        dialog.showDialog()
        reportDialogShow("高速线路即将到期弹窗")
    }
}
