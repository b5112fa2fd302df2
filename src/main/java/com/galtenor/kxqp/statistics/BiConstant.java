/*
 * Groups the string constants used by the analytics code: event names, event parameter keys, and
 * the Chinese display values sent as parameter values. It also holds the entry names used inside
 * the __items field, user profile keys and public header keys. Fields of the nested interfaces are
 * implicitly public static final. Callers either implement BiConstant, as BiAction does, or
 * qualify names such as BiConstant.ReportKey.current_page. The literal strings, not the Java
 * names, are what reach the report payload, so changing a value renames it on the receiving side
 * while renaming a field does not.
 */
package com.galtenor.kxqp.statistics;

public interface BiConstant {

    /**
     * 事件
     */
    interface ReportEvent {
        /**
         * Each value is the event name that the matching BiAction method passes to
         * Reporter.report; for example, reportLoadEvent sends load_event.
         */
        String load_event = "load_event";                    // 加载事件
        String click_blue_button = "click_blue_button";    // 点亮按钮
        String third_party_load = "third_party_load";       // 第三方加载
        String start_game = "start_game";                   // 进入游戏
        String content_exposure = "content_exposure";       // 内容曝光事件
        String content_click = "content_click";             // 内容点击事件
        String page_view = "page_view";                     // 页面浏览事件
        String click_event = "click_event";                 // 点击事件
        String page_open = "page_open";                     // 页面打开事件
        String dialog_show = "dialog_show";                 // 弹窗展示事件
        String search = "search";                           // 搜索
        String callback_click = "callback_click";           // 回调点击
        String feedback_app = "feedback_app";               // 应用反馈事件
        String crash = "crash";                             // 应用崩溃事件
        String purchase = "purchase";                       // 商品支付事件
        String login_99 = "login_99";                       // 99账号登录
        String gamestoday_load = "gamestoday_load";

    }

    /**
     * 事件键值
     */
    interface ReportKey {
        /**
         * Keys of the string map each report carries. BiAction itself fills current_page,
         * expose_banner_area and __items; the other keys come from callers.
         */
        String is_start = "is_start";                       // 是否开始
        String current_page = "current_page";               // 当前页面
        String down_IP = "down_IP";                         // 下载IP
        String load_IP = "load_IP";                         // 加载IP
        /**
         * Together with game_packagename, this key makes reportStartGame build a two-entry __items
         * value holding the game and the node.
         */
        String node_IP = "node_IP";                         // 节点IP
        String gp_IP = "gp_IP";                             // GP IP
        /**
         * Present alone, this key makes BiAction.setDefaultReportParams add a game-only __items
         * entry.
         */
        String game_packagename = "game_packagename";       // 游戏包名
        String is_gp = "is_gp";                             // 是否GP
        String content_type = "content_type";               // 内容类型
        /**
         * reportClickBlueBtn and reportLoadEvent overwrite this key, while the content exposure
         * and content click reports only default it.
         */
        String expose_banner_area = "expose_banner_area";   // 曝光Banner区域
        String page_type = "page_type";                     // 页面类型
        String duration = "duration";                       // 持续时间
        String expose_banner_order = "expose_banner_order"; // 曝光Banner位置
        String search_way = "search_way";                   // 搜索方式
        String game_feedback = "game_feedback";             // 游戏反馈
        String is_research_result = "is_research_result";   // 是否有搜索结果
        String is_succeed = "is_succeed";                   // 是否成功
        String payment_method = "payment_method";           // 支付方式
        String current_situation = "current_situation";     // 当前状况
        String crash_exception = "crash_exception";         // 崩溃异常
        String commodity_type = "commodity_type";           // 商品类型
        String commodity_name = "commodity_name";           // 商品名称
        String pageview_duration = "pageview_duration";     // 页面浏览时长
        String wrong_type = "wrong_type";                   // 错误类型
        String login_way = "login_way";                     // 登陆方式
        String app_question_type = "app_question_type";     // 应用问题类型
        String app_question_sub_type = "app_question_sub_type";// 应用问题子类型
        String dialog_name = "dialog_name";                 // 弹窗名称
        String page_function_name = "page_function_name";   // 页面功能名称
        String game_update_time = "game_update_time";       // 游戏更新时间
        String game_version = "game_version";               // 游戏版本
        String is_register = "is_register";                 //  是否注册
        String account_num = "account_num";                 // 账号数量
        String account_price = "account_price";             // 账户价格
        String link_mapping_name = "link_mapping_name";     // 链接对应名称
        String link_address = "link_address";               // 链接地址
        /**
         * The field is named items but the key sent is __items. Its value is the JSON string
         * produced by ItemInfo, stored as a string rather than a nested object.
         */
        String items = "__items";                           // 物品
        String button_function = "button_function";         // 按钮功能
        String button_name = "button_name";                 // 按钮名称
        String keyword_search = "keyword_search";           // 关键字搜索
        String failure_reason = "failure_reason";           // 失败原因
        String node_area = "node_area";                     // 节点区域
        String open_situation = "open_situation";             // 打开情况
        String link_open_way = "link_open_way";             // 打开链接方式
        String dialog_type = "dialog_type";                 // 弹窗类型
    }

    /**
     * 事件键值对应value
     */
    interface ReportValue {
        /**
         * Values sent inside event maps and public fields; BiLoader uses YES and NO for
         * is_99_login and is_99_register.
         */
        String YES = "是";
        String NO = "否";
        String SUCCESS = "成功";
        String FAILED = "失败";
        String PAGE_TYPE_DIALOG = "弹窗页";
        String PAGE_TYPE_HOME = "主页";
        String CONTENT_TYPE_DETAIL = "游戏详情页"; // 内容类型_具体
        String CONTENT_TYPE_LINK = "网页链接"; // 内容类型_链接
        /**
         * Joiner for composite values. The purchase dialog names below already follow that
         * page_dialog shape: DIALOG_CONFIRM_ORDER begins with the text of PAGE_PURCHASE, followed
         * by this separator.
         */
        String UNDERLINE = "_"; // 连接符
        String BTN_FUNCTION_START_PAY = "去支付"; // 按钮功能_去支付
        String BTN_FUNCTION_SELECT_PAYMENT = "去选择支付方式"; // 按钮功能_去选择支付方式
        String BTN_FUNCTION_SELECT_COMMODITY = "选择商品"; // 按钮功能_选择商品
        String BTN_FUNCTION_CANCEL_DIALOG = "弹窗取消"; // 按钮功能_弹窗取消
        String BTN_AGREE = "同意按钮";
        String BTN_DISAGREE = "不同意按钮";
        String PAGE_PRIVACY = "隐私政策页";
        String PAGE_AGREEMENT = "用户服务协议页";
        String PAGE_HELLO = "欢迎页";
        String PAGE_ACCELERATE = "加速页";
        String PAGE_APPLY_FOR_ACCELERATE = "申请加速页";
        String PAGE_LIBRARY_RANK = "排行榜";
        String PAGE_LIBRARY_CATEGORY = "分类页";
        String PAGE_GAME_SEARCH = "搜索页";
        /**
         * PAGE_GAME_DETAILS and CONTENT_TYPE_DETAIL hold identical text, so a receiver cannot tell
         * them apart by value alone.
         */
        String PAGE_GAME_DETAILS = "游戏详情页";
        String PAGE_TUTORIAL = "防掉线教程页";
        String PAGE_FEEDBACK = "意见反馈页";
        String PAGE_WEB = "Web页";
        String PAGE_ME = "我的页面";
        String PAGE_BOUND_PHONE_NUM = "绑定手机号页";
        String PAGE_CHANGE_PHONE_NUM = "修改手机号页";
        String PAGE_USER_INFO_EDIT = "个人信息编辑页";
        String PAGE_PURCHASE = "线路升级页";
        String PAGE_GAME_LIBRARY = "游戏库";
        String PAGE_GAME_SEARCH_RESULT = "搜索结果页";
        String PAGE_DOWNLOAD_MANAGER = "下载管理页";
        String LINK_OPEN_IN_WEB_VIEW = "内置浏览器";
        String LINK_OPEN_IN_BROWSER = "外部浏览器";
        String PAGE_FUNCTION_THIRD_DL = "允许跳转第三方链接";
        String PAGE_FUNCTION_ALLOW_DL = "允许直接下载";
        String PAGE_FUNCTION_FORBID_DL = "不允许下载";
        String PAGE_ACCELERATE_LAUNCH = "加速引导页";
        String PAY_SITUATION_START_PAY = "跳转支付";
        String PAY_SITUATION_PAY_SUCCESS = "支付成功";
        String PAY_SITUATION_ORDER_GENERATED = "订单生成";
        String COMMODITY_TYPE_LINE_UPGRADE = "线路升级";
        String PAYMENT_METHOD_ALI = "支付宝";
        String PAYMENT_METHOD_WECHAT = "微信";
        String DIALOG_NAME_ASSISTANT = "未安装的小助手引导弹窗";
        String DIALOG_NAME_LINK_JUMP = "第三方链接跳转弹窗";
        String DIALOG_NAME_THIRD_PARTY = "第三方下载弹窗";
        String DIALOG_CONFIRM_ORDER = "线路升级页_开通弹窗";
        String DIALOG_LINE_OPEN_SUCCESS = "线路升级页_线路开通成功弹窗";
        String DIALOG_NODE_AREA_SELECTION = "加速页_节点区域选择弹窗";
        String DIALOG_PERMISSION = "权限申请弹窗";
        String DIALOG_PRIVACY_FIRST = "首次启动_隐私协议一级弹窗";
        String DIALOG_PRIVACY_SECOND = "首次启动_隐私协议二级弹窗";
        String DIALOG_USER_INFO_EDIT_NICKNAME = "用户昵称修改弹窗";
        String DIALOG_USER_INFO_EDIT_SEX = "用户性别修改弹窗";
        String DIALOG_USER_INFO_EDIT_BIRTHDAY = "用户生日修改弹窗";
        String DIALOG_TYPE_TOAST = "toast";
        String DIALOG_TYPE_DIALOG = "弹窗";
        /**
         * AREA_ACCELERATE has the same text as PAGE_ACCELERATE, so the two are distinguishable
         * only by the key they are sent under.
         */
        String AREA_ACCELERATE = "加速页";
        String AREA_ACCELERATE_BANNER = "banner";
        String AREA_ACCELERATE_FUNCTION = "游戏菜单栏";
        String AREA_ME_SERVICE = "我的页面功能";
    }

    /**
     * 事件中__items中名称
     */
    class Item {
        /**
         * Entry names passed as the first argument to ItemInfo.set__items. BiAction uses GAME for
         * the package name and NODE for the node IP. Although declared as a class, its explicit
         * public static final fields behave like the interface constants.
         */
        public static final String GAME = "game";
        public static final String NODE = "node";
        public static final String CONTENT = "content";
    }

    /**
     * 用户属性参数
     */
    interface UserProfileParams {
        /**
         * Profile keys written by BiLoader.setUserParams. regVer, both registration channels and
         * start_first_time go through profileSetOnce; data_storage and overseas_game_num go
         * through profileSet on every call.
         */
        String regVer = "regVer"; // 注册版本
        String app_reg_channel = "app_reg_channel"; // 注册渠道
        String app_reg_sub_channel = "app_reg_sub_channel"; // 注册子渠道
        /**
         * BiLoader fills this by formatting the current time with the pattern yyyy-MM-dd HH:mm:ss
         * whenever setUserParams runs.
         */
        String start_first_time = "start_first_time"; // 首次启动时间 yyyy-MM-dd HH:mm:ss
        String data_storage = "data_storage"; // 存储空间 手机可用磁盘空间大小
        /**
         * Filled from the SP_KEY_ACC_GAME_COUNT integer in the sp_total_info preferences,
         * defaulting to 0 when unset.
         */
        String overseas_game_num = "overseas_game_num"; // 海外游戏数
    }

    /**
     * 公共字段
     */
    interface PublicEventParams {
        /**
         * Keys handed to AppLog.setHeaderInfo. Seven of these ten are set from
         * BiLoader.setBiParams during init, and enter_game_page is set by
         * BiAction.enterGameDetail.
         */
        String ab_new_info = "ab_new_info"; // 返回ab测试数据
        String androidId = "androidId"; // 安卓id
        String is_99_login = "is_99_login";
        String is_99_register = "is_99_register";
        /**
         * Holds the time of the previous launch, not the current one, and is absent on a launch
         * where no earlier time was stored.
         */
        String last_activation_date = "last_activation_date";
        String app_int_version = "app_int_version"; // 已安装的应用版本
        String app_int_channel = "app_int_channel"; // 已安装的应用渠道
        String app_sub_channel = "app_sub_channel"; // 已安装的应用子渠道
        String is_wechat_login = "is_wechat_login";
        /**
         * The value is the decimal string of BiAction's running count of enterGameDetail calls.
         */
        String enter_game_page = "enter_game_page"; // 进入游戏详情页次数
    }
}
