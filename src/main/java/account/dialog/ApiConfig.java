package account.dialog;

import app.util.ServerUrls;

public class ApiConfig {

    /**
     * 域名后缀
     * The app's domain, which ServerUrls holds as domain (DomainManager sets both to one value).
     */
    public static String domainSuffix = ServerUrls.domain;
    public static String webDomainSuffix = "";

    // ==================== SDK 基础 URL ====================
    public static String sdkBaseUrl;

    // ==================== API 基础 URL ====================
    public static String apiBaseUrl;

    // ==================== WWW 基础 URL ====================
    public static String wwwBaseUrl;

    // ==================== 业务 API URL ====================
    /** 登录接口 */
    public static String loginUrl;
    /** 注册接口 */
    public static String registerUrl;
    /** 修改密码接口 */
    public static String modifyPwdUrl;
    /** 发送短信接口 */
    public static String sendSmsUrl;
    /** 差异登录接口 */
    public static String diffLoginUrl;

    /** 手机号码存储 key */
    public static String phoneSpKey = "USER_PH004";

    // ==================== 用户相关 API URL ====================
    /** OpenID 检查接口 */
    public static String openIdCheckUrl;
    /** OpenID 登录接口 */
    public static String openIdLoginUrl;
    /** 微信绑定接口 */
    public static String wxBindUrl;

    public static String accountDelUrl; // 账号注销接口


    public static String apiRootUrl;

    /** The same URLs under the names that callers read. */
    public static String API_ROOT_URL, API_BASE_DOMAIN, API_BASE_URL, BASE_URL, baseUrl, SEND_SMS_URL, DIFF_LOGIN_URL;

    static {
        initUrls();
    }

    /**
     * 初始化所有 URL
     * 可供外部调用重新初始化
     */
    public static void initUrls() {
        // SDK 基础 URL
        sdkBaseUrl = "https://sdk." + domainSuffix + "/";

        // API 基础 URL
        apiBaseUrl = "https://api." + domainSuffix + "/apiservice/";

        // WWW 基础 URL
        wwwBaseUrl = "https://www." + webDomainSuffix + "/";

        // 业务 API URL - 登录
        loginUrl = apiBaseUrl + "boost/login";

        // 业务 API URL - 注册
        registerUrl = apiBaseUrl + "boost/register";

        // 业务 API URL - 修改密码
        modifyPwdUrl = sdkBaseUrl + "boost/modifypwd.php";

        // 业务 API URL - 发送短信
        sendSmsUrl = sdkBaseUrl + "boost/sendmsgnew.php";

        // 业务 API URL - 差异登录
        diffLoginUrl = apiBaseUrl + "boost/difflogin";

        accountDelUrl = apiBaseUrl + "boost/account-del";

        apiRootUrl = "https://api." + domainSuffix + "/";
        openIdCheckUrl = apiRootUrl + "user/openid-check";

        openIdLoginUrl = apiRootUrl + "user/openid-login";

        wxBindUrl = apiRootUrl + "user/wxbind";

        API_ROOT_URL = API_BASE_DOMAIN = apiRootUrl;
        API_BASE_URL = BASE_URL = baseUrl = apiBaseUrl;
        SEND_SMS_URL = sendSmsUrl;
        DIFF_LOGIN_URL = diffLoginUrl;
    }

}
