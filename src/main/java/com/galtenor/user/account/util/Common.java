/*
 * Holds the account module's shared constants: endpoint URLs made by appending a path to one of
 * two base URLs, integer codes returned by the login-state check, key strings labelled for
 * encryption and decryption, and the names under which user details are stored on the device.
 * Everything is static, so callers read these without an instance.
 */
package com.galtenor.user.account.util;

public class Common {
    /**
     * Both base URLs end in a slash, so each path appended below starts without one; the joined
     * strings are fixed when the class loads.
     */
    private static final String API_BASE_URL = "https://api.sample-host.example/";
    public static final String SDK_OURPLAY_NET = "https://sdk.sample-host.example/";
    /*注册界面的URL*/
    public static final String URL_REGISTER = SDK_OURPLAY_NET + "boost/register.php";
    /*发送验证码的URL*/
    public static final String URL_VERIFY_CODE = SDK_OURPLAY_NET + "boost/sendmsgnew.php";
    /*登陆的URL*/
    public static final String URL_LOGIN = SDK_OURPLAY_NET + "boost/login.php";
    /*获取本地登陆状态URL*/
    public static final String CHECK_LOGIN_STATE = SDK_OURPLAY_NET + "boost/difflogin.php";

    //微信相关内容api
    public static final String WX_LOGIN_CHECK = API_BASE_URL + "user/openid-check";
    public static final String WX_LOGIN = API_BASE_URL + "user/openid-login";

    /**
     * Account deletion is built on the API base, not on the SDK base that register, login and
     * password change use.
     */
    public static final String URL_DESTROY_ACCOUNT = API_BASE_URL + "boost/account-del";
    /*修改密码的URL*/
    public static final String URL_MOD_PWD = SDK_OURPLAY_NET + "boost/modifypwd.php";
    /**
     * 绑定微信的URL
     */
    public static final String URL_BIND_WX = API_BASE_URL + "user/wxbind";
    /*登陆状态标识*/
    //参数错误
    public static final int LOGIN_STATE_FLAG_PARAMS_ERROR = 0;
    //本地已经成功登陆
    public static final int LOGIN_STATE_FLAG_LOCAL_LOGIN = 1;
    //其他设备登陆当前手机号
    public static final int LOGIN_STATE_FLAG_OTHER_DEV_LOGIN = 2;
    //用户不存在
    public static final int LOGIN_STATE_FLAG_USER_NOT_EXIST = 3;


    //加密和解密key
    public static final String AESKey = "YOUR_AES_KEY";
    public static final String AESKey2 = "YOUR_XOR_KEY_2";

    //手机中保存的用户信息
    public static String USER_PHONENUMBER = "USER_PH004";
    /**
     * These stored-data key names are final, while USER_PHONENUMBER just above can be reassigned
     * at runtime.
     */
    public static final String USER_STATUS = "USER_S003";
    public static final String USER_INFO = "USERINFO";
    public static final String USER_HEAD_ICON = "USER_HEAD_ICON";
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static final String USER_ID = "USER_ID";
}
