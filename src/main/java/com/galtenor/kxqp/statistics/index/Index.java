/*
 * Defines the integer event codes for statistics reporting, with one constant per tracked user or
 * app event. Each constant carries a PrikeyElement annotation whose description is a short Chinese
 * label for the event, and some carry a string1 value such as pkglist, pkg_time, id or tid. The
 * codes are distinct multiples of 1000 and cover 1000 through 35000 with no gaps, so a new event
 * can take 36000 without clashing. Most descriptions repeat a string in IndexConstant word for
 * word, so a code and its label can be matched by text.
 */
package com.galtenor.kxqp.statistics.index;

import com.galtenor.kxqp.statistics.index.annotation.PrikeyElement;

/**
 * Fields declared in an interface are implicitly public, static and final. Each code is therefore
 * a compile-time constant that callers can use in switch cases and that is inlined into their
 * class files, so changing a value means rebuilding those callers.
 */
public interface Index {
    @PrikeyElement(description = "service活跃", developName = "mason", developState = "√")
    int BACKGROUND_ACTIVE = 1000;

    @PrikeyElement(description = "进入主页", developName = "mason", developState = "√")
    int INTER_MAIN_PAGE = 2000;

    @PrikeyElement(description = "进入游戏库", developName = "mason", developState = "√")
    int INTER_GAME_LIBRARY_PAGE = 3000;

    @PrikeyElement(description = "进入我的", developName = "mason", developState = "√")
    int INTER_ME_PAGE = 4000;

    @PrikeyElement(description = "点击登录注册", developName = "mason", developState = "√")
    int CLICK_LOGIN_REIGSTER = 5000;

    @PrikeyElement(description = "登录成功", developName = "mason", developState = "√")
    int LOGIN_SUCCESS = 6000;

    /**
     * string1 here is game_category_info rather than pkglist, and the description is the same text
     * as IndexConstant.CLICK_SWITCH_RANK.
     */
    @PrikeyElement(description = "点击切换游戏库分类信息", developName = "mason", developState = "√", string1 = "game_category_info")
    int SWITCH_GAME_LIBRARY_INFO = 7000;

    @PrikeyElement(description = "点击下载", developName = "mason", developState = "√", string1 = "pkglist")
    int DOWNLOAD_CLICK = 8000;

    @PrikeyElement(description = "开始下载", developName = "mason", developState = "√", string1 = "pkglist")
    int DOWNLOAD_START = 9000;

    @PrikeyElement(description = "下载成功", developName = "mason", developState = "√", string1 = "pkglist")
    int DOWNLOAD_SUCCESSS = 10000;

    @PrikeyElement(description = "安装成功", developName = "mason", developState = "√", string1 = "pkglist")
    int INSTALL_SUCCESSS = 11000;

    @PrikeyElement(description = "点击加速", developName = "mason", developState = "√", string1 = "pkglist")
    int ACCELERATE_CLICK = 12000;

    /**
     * Source order is not numeric order: 15000 and 16000 come before 13000 and 14000, so an event
     * is identified by its number and not by its position in the file.
     */
    @PrikeyElement(description = "加速成功", developName = "mason", developState = "√", string1 = "pkglist")
    int ACCELERATE_SUCCESS = 15000;

    /**
     * This code carries pkg_time in string1, not the pkglist used by the download and acceleration
     * codes around it.
     */
    @PrikeyElement(description = "停止加速信息", developName = "mason", developState = "√", string1 = "pkg_time")
    int ACCELERATE_CANCEL = 16000;

    @PrikeyElement(description = "提示下载OurPlay弹框", developName = "mason", developState = "√")
    int SHOW_OURPLAY_DIALOG = 13000;

    @PrikeyElement(description = "下载OurPlay", developName = "mason", developState = "√")
    int DOWNLOAD_OURPLAY = 14000;

    @PrikeyElement(description = "存在更新", developName = "mason", developState = "√", string1 = "pkglist")
    int HAVE_NEED_UPDATE_GAME = 17000;

    @PrikeyElement(description = "点击更新", developName = "mason", developState = "√", string1 = "pkglist")
    int CLICK_UPDATE_GAME = 18000;

    @PrikeyElement(description = "更新完成", developName = "mason", developState = "√", string1 = "pkglist")
    int UPDATE_GAME_COMPLETED = 19000;

    @PrikeyElement(description = "从加速界面点击图标启动应用", developName = "mason", developState = "√", string1 = "pkglist")
    int LAUNCH_APP_FROM_CLICK = 20000;

    /**
     * From here string1 holds id or tid instead of a package list key.
     */
    @PrikeyElement(description = "加速页面点击banner", developName = "carter", developState = "√", string1 = "id")
    int ACC_BANNER_CLICK = 21000;

    @PrikeyElement(description = "加速页面item下方bigplayers点击", developName = "carter", developState = "√", string1 = "tid")
    int ACC_BIG_PLAYERS_CLICK = 22000;

    /**
     * The label means reporting how many games can be accelerated on entry, and it equals
     * IndexConstant.GAME_CAN_BE_ACC.
     */
    @PrikeyElement(description = "进入时可加速游戏数量上报", developName = "carter", developState = "√")
    int ACC_ENTER_ACC_ABLE_GAME_COUNT = 23000;

    @PrikeyElement(description = "右上角申请加速加号点击", developName = "carter", developState = "√")
    int ACC_CLICK_APPLY_GAME_ACC = 24000;

    @PrikeyElement(description = "存储空间信息", developName = "reed", developState = "√")
    int STORAGE_SPACE_INFO = 25000;

    @PrikeyElement(description = "排行榜中成功下载一款游戏", developName = "parker", developState = "√")
    int RANK_DOWNLOAD_SUCCESS = 26000;
    @PrikeyElement(description = "排行榜中成功安装一款游戏", developName = "parker", developState = "√")
    int RANK_INSTALL_SUCCESS = 27000;
    @PrikeyElement(description = "搜索中成功下载一款游戏", developName = "parker", developState = "√")
    int SEARCH_DOWNLOAD_SUCCESS = 28000;
    @PrikeyElement(description = "搜索中成功安装一款游戏", developName = "parker", developState = "√")
    int SEARCH_INSTALL_SUCCESS = 29000;
    @PrikeyElement(description = "分类中成功下载一款游戏", developName = "parker", developState = "√")
    int CATEGORY_DOWNLOAD_SUCCESS = 30000;
    @PrikeyElement(description = "分类中成功安装一款游戏", developName = "parker", developState = "√")
    int CATEGORY_INSTALL_SUCCESS = 31000;

    /**
     * The label reads as a pause when starting a game, and it equals
     * IndexConstant.PAUSE_DOWNLOAD_GAME.
     */
    @PrikeyElement(description = "启动一款游戏的暂停", developName = "parker", developState = "√")
    int PAUSE_DOWNLOAD = 32000;
    @PrikeyElement(description = "更新一款游戏", developName = "parker", developState = "√")
    int UPGRADE_GAME = 33000;


    /**
     * The splash and interstitial ad codes have no matching text in IndexConstant.
     */
    @PrikeyElement(description = "开屏广告", developName = "quinn", developState = "√")
    int AD_MAIN_SPLASH = 34000;

    @PrikeyElement(description = "插屏广告", developName = "quinn", developState = "√")
    int AD_MAIN_INSERT = 35000;


}
