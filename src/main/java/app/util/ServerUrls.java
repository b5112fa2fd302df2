/*
 * Holds every server endpoint as a mutable static string derived from one domain. The static
 * initializer sets domain and calls initUrls, which first builds the per-service base URLs, then
 * appends paths to them, then copies the results into the upper-case and short alias fields.
 * Callers read the fields directly, so the values are whatever the last initUrls call produced.
 */
package app.util;

public class ServerUrls {
    /**
     * Every URL below is built from this value; assigning it afterwards changes nothing until
     * initUrls runs again.
     */
    public static String domain;
    public static String statisBaseUrl;
    public static String apiBaseUrl;
    public static String adStatisBaseUrl;
    public static String sdkBaseUrl;
    public static String thirdPartyBaseUrl;
    public static String pushBoostMpushJarUrl;
    public static String pushMessUrl;
    public static String availUrl;
    public static String reportAccUrl;
    public static String serviceUrl;
    public static String apkDownloadUrl;
    public static String specialIpsUrl;
    public static String pkgInitAttrUrl;
    public static String vpnCheckBlackUrl;
    public static String signCheckUrl;
    public static String checkVersionUrl;
    public static String appTypeUrl;
    public static String deployPingUrl;
    public static String userFeedbackUrl;
    public static String assistantPointUrl;
    public static String boostSearchUrl;
    public static String vpnSwitchUrl;
    public static String boostReportUrl;
    public static String getRelationUrl;
    public static String checkCpuInfoUrl;
    public static String behaveCountUrl;
    public static String userDataUrl;
    public static String antiAddictionSwitchUrl;
    public static String antiAddictionUrl;
    public static String verifyUrl;
    public static String playTimeUrl;
    public static String workWxQrCodeUrl;
    public static String userInfoUrl;
    public static String updateUserInfoUrl;
    public static String uploadTokenUrl;
    public static String uploadTokenTocUrl;
    public static String modifyPhoneUrl;
    public static String privateAppointmentUrl;
    public static String cancelAppointmentUrl;
    public static String getGoodsUrl;
    public static String ipReinforceUrl;
    public static String alipayCreateUrl;
    public static String payOrderCreateUrl;
    public static String payOrderStatusUrl;
    public static String ipRecheckUrl;
    public static String deviceAccountStatusUrl;
    public static String adCtrlUrl;
    public static String multiAdCtrlUrl;
    public static String boostRankUrl;
    public static String pushIdUrl;
    public static String boostTypeUrl;
    public static String boostTypeListUrl;
    public static String webApkDownloadUrl;
    public static String obbInfoUrl;
    public static String countryListUrl;
    public static String deployIndexUrl;
    public static String boostPkgListUrl;
    public static String bannerUrl;

    /** The same URLs under the names that callers read. */
    public static String API_BASE, API_BASE_URL, USER_INFO_URL, UPDATE_USER_INFO_URL, MODIFY_PHONE_URL, UPLOAD_TOKEN_URL,
            API_UPLOAD_LOG, CHECK_VERSION_URL, GOODS_URL, IP_REINFORCE_URL, BOOST_PKG_LIST_URL, BANNER_URL, REPORT_ACC_URL,
            APP_TYPE_URL, SWITCH_URL, ANTI_ADDICTION_URL, ANTI_ADDICTION_INFO, antiAddicUrl, antiAddicSwitchUrl, ctrlUrl;

    static {
        // domain must be set before initUrls, since each base URL concatenates it; with null, the
        // concatenation would put the text null into every host.
        domain = "vendor.example";
        initUrls();
    }

    /**
     * Rebuilds all fields from the current domain. Order matters: endpoint fields read the base
     * fields assigned earlier in the same call, and the aliases at the end read the endpoint
     * fields.
     */
    public static void initUrls() {
        // Each base URL puts a service-specific subdomain in front of domain and ends with a
        // slash, so endpoint paths are appended without a leading slash.
        apiBaseUrl = "https://api." + domain + "/";

        statisBaseUrl = "https://statis." + domain + "/";

        adStatisBaseUrl = "http://adstatis." + domain + "/";

        sdkBaseUrl = "https://sdk." + domain + "/";

        thirdPartyBaseUrl = "https://3rd." + domain + "/";

        // Endpoints are split across bases: apiBaseUrl for most, sdkBaseUrl and adStatisBaseUrl
        // for the .php scripts, and statisBaseUrl for behavecount and userdata.
        pushBoostMpushJarUrl = apiBaseUrl + "push/get-boost-mpush-jar";

        pushIdUrl = apiBaseUrl + "pushsvc/message/pushid";

        boostTypeUrl = apiBaseUrl + "rank/boost-type";

        boostTypeListUrl = apiBaseUrl + "rank/boost-typelist";

        webApkDownloadUrl = sdkBaseUrl + "v1/webApkDl.php";
        obbInfoUrl = sdkBaseUrl + "obbInfo.php";
        pushMessUrl = sdkBaseUrl + "pushmess.php";

        // These share the deloydload path segment with deployPingUrl and ipRecheckUrl further
        // down.
        countryListUrl = apiBaseUrl + "deloydload/countrylist";
        deployIndexUrl = apiBaseUrl + "deloydload/index";

        boostPkgListUrl = apiBaseUrl + "boost/boost-pkg-list";
        availUrl = apiBaseUrl + "boost/getavail";
        reportAccUrl = apiBaseUrl + "boost/reportacc";
        bannerUrl = apiBaseUrl + "boost/banner";
        boostRankUrl = apiBaseUrl + "boost/rank";
        serviceUrl = apiBaseUrl + "boost/service";
        apkDownloadUrl = apiBaseUrl + "apk/downloadnew";
        specialIpsUrl = apiBaseUrl + "boost/specialips";
        pkgInitAttrUrl = apiBaseUrl + "boost/pkg-init-attr";
        vpnCheckBlackUrl = sdkBaseUrl + "v1/vpn_check_black.php";
        signCheckUrl = apiBaseUrl + "boost/signcheck";
        checkVersionUrl = apiBaseUrl + "boost/checkversion";
        appTypeUrl = sdkBaseUrl + "appType.php";
        deployPingUrl = apiBaseUrl + "deloydload/ping";
        userFeedbackUrl = sdkBaseUrl + "userfeedback.php";
        assistantPointUrl = sdkBaseUrl + "assistantPoint.php";
        boostSearchUrl = apiBaseUrl + "rank/boost-search";
        vpnSwitchUrl = sdkBaseUrl + "vpn_switch.php";
        boostReportUrl = apiBaseUrl + "rank/boost-report";
        getRelationUrl = apiBaseUrl + "rank/getrelation";
        checkCpuInfoUrl = sdkBaseUrl + "checkcpuinfo.php";
        behaveCountUrl = statisBaseUrl + "behavecount";
        userDataUrl = statisBaseUrl + "userdata";
        antiAddictionSwitchUrl = apiBaseUrl + "boost/antiaddic-switch";
        antiAddictionUrl = apiBaseUrl + "apiservice/boost/anti-addic";
        verifyUrl = apiBaseUrl + "apiservice/boost/verify";
        playTimeUrl = apiBaseUrl + "user/play-time";
        // This endpoint builds its own host from domain rather than reusing a base field, so it
        // follows domain but no base URL.
        workWxQrCodeUrl = "https://acq." + domain + "/private/getworkwxqrcodenew/boost";
        userInfoUrl = apiBaseUrl + "boost/userinfo";
        updateUserInfoUrl = apiBaseUrl + "boost/update-userinfo";
        uploadTokenUrl = apiBaseUrl + "user/getuploadtoken";
        uploadTokenTocUrl = apiBaseUrl + "user/getuploadtokentoc";
        modifyPhoneUrl = apiBaseUrl + "boost/modify-phone";
        privateAppointmentUrl = apiBaseUrl + "apiservice/user/privateappointment";
        cancelAppointmentUrl = apiBaseUrl + "user/cancelappointment";
        getGoodsUrl = apiBaseUrl + "boost/getinfo/getgoods";
        ipReinforceUrl = apiBaseUrl + "boost/getinfo/ip-reinforce";
        alipayCreateUrl = apiBaseUrl + "boost/alipay/create";
        payOrderCreateUrl = apiBaseUrl + "apiservice/boost/pay/order/create";
        payOrderStatusUrl = apiBaseUrl + "apiservice/boost/pay/order/status";
        ipRecheckUrl = apiBaseUrl + "apiservice/deloydload/iprecheck";
        deviceAccountStatusUrl = apiBaseUrl + "apiservice/boost/deviceaccountstatus";
        adCtrlUrl = adStatisBaseUrl + "getctrl.php";
        multiAdCtrlUrl = adStatisBaseUrl + "multiadctrol.php";

        // Aliases copy the string reference, so assigning a new string to userInfoUrl later does
        // not change USER_INFO_URL unless initUrls runs again.
        API_BASE = API_BASE_URL = apiBaseUrl;
        USER_INFO_URL = userInfoUrl;
        UPDATE_USER_INFO_URL = updateUserInfoUrl;
        MODIFY_PHONE_URL = modifyPhoneUrl;
        // Chained assignment gives both names the same string, so the upload-log alias points at
        // the upload token endpoint.
        UPLOAD_TOKEN_URL = API_UPLOAD_LOG = uploadTokenUrl;
        CHECK_VERSION_URL = checkVersionUrl;
        GOODS_URL = getGoodsUrl;
        IP_REINFORCE_URL = ipReinforceUrl;
        BOOST_PKG_LIST_URL = boostPkgListUrl;
        BANNER_URL = bannerUrl;
        REPORT_ACC_URL = reportAccUrl;
        APP_TYPE_URL = appTypeUrl;
        // SWITCH_URL aliases the sdk-hosted vpn switch script, not the anti-addiction switch.
        SWITCH_URL = vpnSwitchUrl;
        // Four alias names share antiAddictionUrl, while antiAddicSwitchUrl takes the separate
        // switch endpoint.
        ANTI_ADDICTION_URL = ANTI_ADDICTION_INFO = antiAddicUrl = antiAddictionUrl;
        antiAddicSwitchUrl = antiAddictionSwitchUrl;
        ctrlUrl = adCtrlUrl;
    }
}
