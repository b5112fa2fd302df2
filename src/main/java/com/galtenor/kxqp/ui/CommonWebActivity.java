/*
 * Hosts a WebView page chosen by the launching intent. readIntentData maps the integer "src"
 * extra, a "url" or "click_url" extra, or a url query parameter on the intent's data URI to
 * pageTitle and pageUrl. initViews then does one of three things: it jumps to a mini program,
 * downloads and installs an APK, or configures and loads the WebView. Inside a page,
 * shouldOverrideUrlLoading sends app-scheme links to other activities and, once a load has
 * finished, opens further http links in a new instance of this activity. A bridge registered as
 * "jsClazz" lets the page read user data and open settings screens. The static installTracks and
 * adInstallPending fields carry report URLs from a finished download to reportAdAppInstallSuccess.
 */
package com.galtenor.kxqp.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.na.R;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.util.ToastUtil;

import account.dialog.ApiConfig;
import account.dialog.UserManager;

import app.boot.ServiceProtocolHelper;
import app.dialog.CommonDialogFragment;
import app.download4.DownloadManager2;
import app.qualavik.GameUtil;
import app.log.Logger;
import app.permission.PermissionDialogHelper;
import app.share.ShareHelper;
import app.share2.MiniProgramJumper;
import app.stats3.BiReporter;
import app.util.ApkInstaller;
import app.util.DeviceUtils;
import app.util.HttpFetcher;
import app.util.NetworkUtils;
import app.util.SettingsUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用的web页面
 */
public class CommonWebActivity extends FragmentActivity {

    /**
     * 综合隐私政策
     */
    public static final String URL_PRIVACY_COMPLETE = ApiConfig.wwwBaseUrl + "privacy/complete";
    /**
     * 版本隐私政策前缀
     */
    public static final String URL_PRIVACY_PREFIX = ApiConfig.wwwBaseUrl + "privacy/";
    /**
     * 用户协议
     */
    public static final String URL_AGREEMENT = ApiConfig.wwwBaseUrl + "agreement/";
    /**
     * 权限列表
     */
    public static final String URL_PERMISSION_LIST = ApiConfig.wwwBaseUrl + "multi-privacy/permission/";
    /**
     * 个人信息列表
     */
    public static final String URL_PERSONAL_INFO_LIST = ApiConfig.wwwBaseUrl + "multi-privacy/in-collection/";
    /**
     * SDK列表
     */
    public static final String URL_SDK_LIST = ApiConfig.wwwBaseUrl + "multi-privacy/SDK/";
    /**
     * line 用户协议
     */
    public static final String URL_LINE_AGREEMENT = ApiConfig.wwwBaseUrl + "line-agreement/";
    /**
     * VIVO指引页
     */
    public static final String URL_VIVO_GUIDE = ApiConfig.wwwBaseUrl + "activity/vivo-guide/";

    /**
     * Filled by initViews. onDestroy sets webView to null, which is why the back handlers and
     * callbackBatteryState check it first.
     */
    public ImageView ivBack;
    public WebView webView;
    public TextView titleView;
    public Context appContext;

    //src 类型，默认是隐私政策
    public String pageTitle = "";
    /**
     * Overwritten by readIntentData and may become null when the default branch finds no url or
     * click_url and no data URI supplies one. It is compared by exact string equality with the
     * privacy and agreement constants to decide whether the revoke button appears and which text
     * the revoke dialog uses.
     */
    public String pageUrl = URL_PRIVACY_COMPLETE;
    /**
     * True from onPageStarted until onPageFinished, and it starts true so navigations during the
     * very first load stay in this WebView. shouldOverrideUrlLoading only opens http links in a
     * new activity while it is false.
     */
    public boolean pageLoading = true;
    //启动场景
    public int scene;
    //是否已跳转到外部 app
    public boolean returnedFromApp = false;
    /**
     * Saved in onShowFileChooser and answered and cleared in onActivityResult. When the chooser
     * intent cannot be started, it is cleared without an answer.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Read from the "download_success" extra in initViews. Each non-empty entry is fetched once a
     * download started by downloadApk finishes and its temp file exists.
     */
    public String[] downloadTracks;
    /**
     * Static because reportAdAppInstallSuccess receives only a Context. Every launch through
     * initViews overwrites this array and resets adInstallPending, so a newer launch drops a
     * report still pending from an earlier one.
     */
    public static String[] installTracks;
    public static boolean adInstallPending; // 标记下载的 apk 是否需要在安装后汇报

    /**
     * Uses the public Downloads folder only when the external storage state is "mounted" and the
     * storage permission is granted; otherwise it uses the app path from GameUtilBuild. The
     * Downloads branch ends with a slash, so there the result is a subfolder named apk. The other
     * branch appends "apk" to getDataPkgPath's value as it stands.
     */
    public static String getApkDirectory(Context context) {
        String dir;
        if (Environment.getExternalStorageState().equals("mounted")
                && PermissionDialogHelper.hasStoragePermission(context)) {//首先判断sdcard是否挂在
            dir = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            //sdcard未挂载 获取私有目录下的文件目录，此目录不能访问，不能添加到媒体库中
            dir = GameUtilBuild.getDataPkgPath(context);
        }
        return dir + "apk";
    }

    /**
     * Passed to evaluateJavascript in callbackBatteryState as the callback for the value the
     * page's script returns.
     */
    public static void logBatteryResult(String s) {
        // 目前h5只需要得到调用的结果（不需要返回值）
        new StringBuilder().append("checkIgnoreBatteryOptimizations H5 returned: ").append(s);
    }

    private void callbackBatteryState(boolean isIgnore) {
        if (webView == null) {
            return;
        }
        // %b turns the flag into JavaScript's true or false, giving for example
        // javascript:window.callbackIgnoreBatteryOptimizations(true).
        String str = String.format("javascript:window.callbackIgnoreBatteryOptimizations(%b)", isIgnore);
        webView.evaluateJavascript(str, CommonWebActivity::logBatteryResult);
    }

    /**
     * readIntentData maps src values 0, 1, 2 and 4 to 8 to fixed pages. 3 and any unlisted value
     * fall to the default branch, which expects a url extra.
     */
    public static void startWithSource(Context context, int src) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("src", src);
        context.startActivity(intent);
    }

    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        // 3 has no case of its own in readIntentData, so the default branch loads the url extra
        // passed here.
        intent.putExtra("src", 3);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Acts only when a download in downloadApk set adInstallPending after a successful rename. It
     * then fetches each non-empty installTracks URL with the app user agent and clears both fields
     * whatever the fetch outcome, so a second call does nothing.
     */
    public static void reportAdAppInstallSuccess(Context context) {
        new StringBuilder().append("reportAdAppInstallSuccess: ").append(adInstallPending);
        if (adInstallPending) { // 执行汇报逻辑
            if (installTracks != null) {
                for (String track : installTracks) {
                    if (TextUtils.isEmpty(track)) {
                        continue;
                    }
                    HttpFetcher.getInstance().fetchUrl(track, new HttpFetcher.ResultCallback() {
                        @Override
                        public void onFailed(String s) {
                            new StringBuilder().append("onFailed: track").append(s);
                        }
                        @Override
                        public void onSuccess(String s) {
                            new StringBuilder().append("onSuccess: track").append(s);
                        }
                    }, HttpFetcher.getUserAgent(context));
                }
            }
            adInstallPending = false; // 无论是否彻底成功，都重置汇报
            installTracks = null;
        }
    }

    public final void checkBatteryOptimization() {
        // The flag is read on the calling thread, and only the script call is posted to webView's
        // queue. This dereferences webView directly, so it depends on initViews having found the
        // view.
        boolean ignoreBatteryOptimizations = SettingsUtils.INSTANCE.isIgnoringBatteryOptimizations(this);
        Logger.d("CommonWebViewActivity", "checkIgnoreBatteryOptimizations isIgnoringBatteryOptimizations: " + ignoreBatteryOptimizations);
        webView.post(() -> {
            callbackBatteryState(ignoreBatteryOptimizations);
        });
    }

    public final boolean canHandleIntent(Intent intent) {
        boolean canOpen;
        try {
            // True only when at least one activity resolves the intent. Any exception from the
            // package manager counts as not resolvable, so the caller just skips the launch.
            List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
            canOpen = !resolveInfos.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            canOpen = false;
        }
        return canOpen;
    }

    public final void downloadApk(String s) {
        Uri uri = Uri.parse(s);
        //先获取下文件路径
        String path = uri.getPath();
        String apkName = "";
        // Taken when parsing yields no path. The text after the last slash of the raw string is
        // used as is, and a string with no slash is used whole, because lastIndexOf returns -1 and
        // substring(0) keeps everything.
        if (TextUtils.isEmpty(path)) {
            //说明url的uri解析后没有path,尝试用/解析下文件名
            apkName = s.substring(s.lastIndexOf("/") + 1);
        } else {
            if (path != null) {
                int i = path.lastIndexOf("/");
                if (i != -1) {
                    apkName = path.substring(i + 1);
                } else {
                    apkName = path;
                }
            }
        }
        if (apkName.length() > 50) {
            apkName = apkName.substring(0, 51);
        }
        // The download is written to a ".tmp" sibling and renamed on success. A file already
        // present under the final name is therefore treated as complete and installed instead of
        // downloaded again.
        final String apkPath = getApkDirectory(appContext);
        final File apkFile = new File(apkPath.concat(File.separator).concat(apkName));
        File tempFile = new File(apkFile.getAbsolutePath() + ".tmp");
        Logger.d("CommonWebViewActivity", "downLoadApk: " + apkPath + ", " + path + ", " + tempFile.exists() + ", "
                + apkFile.exists() + ", " + apkFile.getAbsolutePath());
        if (apkFile.exists()) {
            //要尝试安装下
            ApkInstaller.installApkFile(appContext, apkFile);
        } else {
            // No second task is started while DownloadManager2 reports this URL and temp name as
            // in progress. Otherwise a leftover ".tmp" from an earlier attempt is deleted before
            // the new task starts.
            if (!DownloadManager2.isDownloading(s, apkPath, tempFile.getName())) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                //新任务
                DownloadManager2.startDownload(appContext, s, tempFile, new DownloadManager2.DownloadListener2() {
                    @Override
                    public void onStart() {
                        Toast.makeText(appContext.getApplicationContext(), R.string.download_tilte, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        //修改名字
                        File downloadFile = new File(path);
                        Logger.d("CommonWebViewActivity", "onSuccess: filePath=" + path + ", " + downloadFile.length() + ", " + downloadFile.exists());
                        if (downloadFile.exists()) {
                            // Download report URLs are fetched whenever the temp file exists, even
                            // if the rename fails. The install and adInstallPending, which later
                            // lets reportAdAppInstallSuccess run, happen only after a successful
                            // rename.
                            boolean succeed = downloadFile.renameTo(apkFile);
                            new StringBuilder().append("onSuccess: ").append(succeed);
                            if (downloadTracks != null) {
                                for (String track : downloadTracks) {
                                    if (TextUtils.isEmpty(track)) {
                                        continue;
                                    }
                                    HttpFetcher.getInstance().fetchUrl(
                                            track, new HttpFetcher.ResultCallback() {
                                                @Override
                                                public void onFailed(String s) {
                                                    new StringBuilder().append("onFailed: track").append(s);
                                                }
                                                @Override
                                                public void onSuccess(String s) {
                                                    new StringBuilder().append("onSuccess: track").append(s);
                                                }
                                            }, HttpFetcher.getUserAgent(appContext));
                                }
                            }
                            if (succeed) {
                                adInstallPending = true; // 下载成功，安装后需要汇报
                                ApkInstaller.installApkFile(appContext, apkFile);
                            }
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                    }

                }, false);
            }
        }
        // The APK flow never shows the WebView. The activity closes right after the install is
        // launched or the download is queued, and the listener's later callbacks use appContext
        // for their toast and install.
        finish();
    }

    //读取上个页面传来的数据
    public final void readIntentData() {
        // scene is kept for onStop. src values 0, 1, 2 and 4 to 8 pick a URL: 2 asks DeviceUtils
        // for a vendor page, and 8 sets no title, so pageTitle stays empty. Every other value
        // reads the url extra and falls back to click_url.
        Intent intent = getIntent();
        scene = intent.getIntExtra("scene", 0);
        int src = intent.getIntExtra("src", 3);
        switch (src) {
            case 0://隐私
                pageTitle = getResources().getString(R.string.privacy_policy);
                pageUrl = URL_PRIVACY_COMPLETE;
                break;
            case 1://用户协议
                pageTitle = getResources().getString(R.string.user_service_agreement);
                pageUrl = URL_AGREEMENT;
                break;
            case 2://防掉线教程
                pageTitle = getResources().getString(R.string.anti_dropping);
                pageUrl = DeviceUtils.INSTANCE.getVendorSolutionUrl();
                break;
            case 4://权限列表
                pageTitle = getResources().getString(R.string.permission_list);
                pageUrl = URL_PERMISSION_LIST;
                break;
            case 5://个人信息列表
                pageTitle = getResources().getString(R.string.personal_info_list);
                pageUrl = URL_PERSONAL_INFO_LIST;
                break;
            case 6://SDK列表
                pageTitle = getResources().getString(R.string.sdk_list);
                pageUrl = URL_SDK_LIST;
                break;
            case 7://前缀版本隐私政策
                pageTitle = getResources().getString(R.string.privacy_policy);
                pageUrl = URL_PRIVACY_PREFIX;
                break;
            case 8: //line 用户协议
                pageUrl = URL_LINE_AGREEMENT;
                break;
            default:
                pageUrl = intent.getStringExtra("url");
                if (TextUtils.isEmpty(pageUrl)) {
                    //如果没有的话 可能 url 是 click_url
                    pageUrl = intent.getStringExtra("click_url");
                }
                break;
        }
        // An empty title leaves the bar blank until onReceivedTitle fills it from the loaded page.
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        } else {
            //根据url 自己判断 为了在webview 加上title 出来。
            titleView.setText("");
        }
        //如果通过其他应用打开此应用的页面
        Uri uriData = intent.getData();
        Logger.d("CommonWebViewActivity", "uriData: " + uriData);
        // A url query parameter on the data URI overrides whatever src chose. A failed decode
        // leaves the earlier pageUrl in place because the exception is caught.
        if (uriData != null) {
            //base64 解密
            String dataUrl = uriData.getQueryParameter("url");
            if (!TextUtils.isEmpty(dataUrl)) {
                Logger.d("CommonWebViewActivity", "dataUrl: " + dataUrl);
                try {
                    //如果 url 已经是http 开头则不需要 base64
                    if (dataUrl.toLowerCase().startsWith("http")) {
                        pageUrl = dataUrl;
                    } else {
                        pageUrl = new String(Base64.decode(dataUrl, Base64.DEFAULT), "utf-8");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Exact match only: a URL with extra path or query after these constants gets no button.
        // The button is visible only while the service protocol is accepted, and a click opens
        // showRevokeDialog.
        if (URL_PRIVACY_COMPLETE.equals(pageUrl) || URL_AGREEMENT.equals(pageUrl) || URL_PRIVACY_PREFIX.equals(pageUrl)) {
            TextView rightBtn = findViewById(R.id.right_btn);
            rightBtn.setText(R.string.undo);
            rightBtn.setVisibility(ServiceProtocolHelper.Companion.isServiceProtocolAccepted(this) ? View.VISIBLE : View.GONE);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRevokeDialog();
                }
            });
        }
    }

    public final void initViews() {
        // initViews must run after setContentView, because readIntentData writes to titleView and
        // looks up right_btn. The "type" extra then picks the mini program, APK or web flow.
        ivBack = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.title_tv);
        webView = findViewById(R.id.webView);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        readIntentData();

        Logger.d("CommonWebViewActivity", "loadUrl: " + pageUrl);
        Intent intent = getIntent();
        // Read after readIntentData. adInstallPending is reset here on every launch so a later
        // install is not reported for an earlier download.
        downloadTracks = intent.getStringArrayExtra("download_success");
        installTracks = intent.getStringArrayExtra("install_success");
        adInstallPending = false;
        new StringBuilder().append("onCreate: mDownloadTrack =").append(Arrays.toString(downloadTracks)).append(", \n")
                .append(Arrays.toString(installTracks));
        // This flow never loads a page. Without the required app installed it shows a toast and
        // closes; otherwise it passes miniProgramId and path to MiniProgramJumper and closes.
        if (TextUtils.equals(intent.getStringExtra("type"), "miniProgram")) {//跳转微信
            if (!MiniProgramJumper.isWeChatInstalled(appContext)) {
                ToastUtil.showToast(appContext, R.string.share_sdk_not_install_wechat);
                finish();
                return;
            }
            String miniProgramId = intent.getStringExtra("miniProgramId");
            String path = intent.getStringExtra("path");
            Logger.d("CommonWebViewActivity", "onCreate: share=miniProgramId"
                    + miniProgramId + ", path " + path);
            MiniProgramJumper.jumpToMiniProgram(this, miniProgramId, path);
            finish();
        } else if ("apk".equals(intent.getStringExtra("type"))) {
            // The download URL is pageUrl, resolved by the same readIntentData rules as a page
            // address, including the data URI override.
            downloadApk(pageUrl);
        } else {
            setupWebView();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void setupWebView() {
        // JavaScript and DOM storage are on for the bridge and page scripts.
        // LOAD_CACHE_ELSE_NETWORK serves cached resources whenever they exist, even expired ones,
        // and only goes to the network on a cache miss.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        // Limited to API 28 and up and wrapped in a catch, so a WebView that rejects the call only
        // logs the throwable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                settings.setSafeBrowsingEnabled(false);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Compatibility mode lets an https page load some http content such as images. The strict
        // greater-than means it applies from API 22 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setBlockNetworkImage(false);//解决图片不显示

        settings.setDomStorageEnabled(true);
        // The bridge is added before loadUrl so the first page can already reach jsClazz.
        addJsBridge();
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoading = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoading = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url != null) {
                    Logger.d("CommonWebViewActivity", "override url: " + url);
                    // These app scheme links are launched directly and always consumed.
                    // returnedFromApp is set only when startActivity succeeds, and a launch
                    // failure shows a toast instead.
                    if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin") || url.startsWith("wechat")) {
                        Activity activity = CommonWebActivity.this;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                            returnedFromApp = true;
                        } catch (Exception e) {
                            ToastUtil.showToast(appContext, appContext.getString(R.string.can_not_jump_app));
                        }
                        return true;
                    } else if (url.startsWith("http")) {
                        // While a load is in progress, for example during a redirect, the
                        // navigation stays in this WebView. After onPageFinished, each http or
                        // https link opens a new CommonWebActivity with src 3, so Back returns to
                        // the activity of the previous page.
                        if (pageLoading) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        //页面已加载完成，在新页面中打开链接
                        Intent intent = new Intent(CommonWebActivity.this, CommonWebActivity.class);
                        intent.putExtra("src", 3);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    } else {
                        // Any other scheme goes to whatever activity resolves it. Unresolvable or
                        // malformed links are consumed without loading, so the WebView never tries
                        // to show them.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            if (canHandleIntent(intent)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                // Reached only for a null URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles fill the bar only when readIntentData set no fixed title, as with
                // src 8 or a launch by URL.
                if (TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Logger.d("CommonWebViewActivity", "onShowFileChooser");
                // The callback is stored before the permission check. Without storage permission
                // the explanation dialog is shown and false is returned, so no picker opens on
                // this call.
                fileChooserCallback = filePathCallback;
                if (!PermissionDialogHelper.hasStoragePermission(appContext)) {
                    //需要存储权限
                    requestStoragePermission();
                    return false;
                }
                try {
                    Intent intent = fileChooserParams.createIntent();
                    // The result arrives in onActivityResult under the same request code. If the
                    // chooser intent cannot be started, the stored callback is dropped and false
                    // reports that no chooser was shown.
                    startActivityForResult(intent, 19806);
                    return true;
                } catch (Exception e) {
                    fileChooserCallback = null;
                    return false;
                }
            }
        });
    }

    public class JsBridge {

        @JavascriptInterface
        public String getUserInfo() {
            // Starts from the common request parameters NetworkUtils builds and adds username and
            // avatar. A JSON error skips the remaining additions, and the rest is still returned
            // as a string.
            JSONObject jsonObject = NetworkUtils.buildPostParams(CommonWebActivity.this);
            try {
                jsonObject.put("username", UserManager.getInstance().getNickname(CommonWebActivity.this));
                jsonObject.put("avatar", UserManager.getInstance().getHeadIcon(CommonWebActivity.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.d("CommonWebViewActivity", "getUserInfo:" + jsonObject.toString());
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void jumpLogin() {
            // appContext is this activity, so the login flow is started from here.
            AccountUtil.initLoginCallbacks(appContext);
        }

        @JavascriptInterface
        public void shareUrl(final String url, final String title, final String content, String coverUrl) {
            // The order changes between the page call (url, title, content, coverUrl) and
            // ShareHelper.share (cover, url, content, title).
            ShareHelper.share(CommonWebActivity.this, coverUrl, url, content, title);
        }

        @JavascriptInterface
        public void openBrowser(final String url) {
            // A browsable VIEW intent is started with no resolve check. A URL nothing can open
            // throws, and the exception is caught and only logged.
            Intent intent1 = new Intent();
            intent1.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent1.setData(uri);
            intent1.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(intent1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getApkName() {
            // Resolved through the fully qualified com.qq.e.R class rather than the imported R.
            return getResources().getString(com.qq.e.R.string.app_name);
        }

        @JavascriptInterface
        public String fetchRid() {
            // Returns the id UserManager holds for this context, as a string for the page.
            return UserManager.getUserId(appContext);
        }

        /**
         * 判断应用是否在系统的电池优化白名单中
         * 参见 SettingsUtils#isIgnoringBatteryOptimizations
         *
         * @return 忽略优化 -> true; 未忽略优化 -> false.
         */
        @JavascriptInterface
        public boolean isIgnoringBatteryOptimizations() {
            boolean ignoring = SettingsUtils.INSTANCE.isIgnoringBatteryOptimizations(CommonWebActivity.this);
            Logger.d("CommonWebViewActivity", "isIgnoringBatteryOptimizations:" + ignoring);
            return ignoring;
        }

        /**
         * 尝试发起应用请求，加入电池优化的白名单
         * <p/>
         * 参见 SettingsUtils#requestIgnoreBatteryOptimizations
         */
        @JavascriptInterface
        public void requestIgnoreBatteryOptimizations() {
            SettingsUtils.INSTANCE.requestIgnoreBatteryOptimizations(CommonWebActivity.this);
        }

        /**
         * 打开应用详情页
         */
        @JavascriptInterface
        public void navigateToAppDetails() {
            SettingsUtils.INSTANCE.navigateToAppDetails(CommonWebActivity.this);
        }

        /**
         * 打开设置
         */
        @JavascriptInterface
        public void navigateToSettings() {
            SettingsUtils.INSTANCE.navigateToSettings(CommonWebActivity.this);
        }

        /**
         * 打开 VPN 设置
         */
        @JavascriptInterface
        public void navigateToVpnSettings() {
            SettingsUtils.INSTANCE.navigateToVpnSettings(CommonWebActivity.this);
        }
    }

    public final void addJsBridge() {
        // Pages call methods through this name, for example jsClazz.getUserInfo() or
        // jsClazz.isIgnoringBatteryOptimizations().
        webView.addJavascriptInterface(new JsBridge(), "jsClazz");
    }

    public void showRevokeDialog() {
        // The notice string takes two format arguments: the document name, then the app label. The
        // revoke button only shows for the privacy and agreement URLs, so one branch below always
        // fills it, and the prefix privacy URL uses the privacy policy name.
        String message = getResources().getString(R.string.privacy_policy_notice);
        String appName = GameUtil.getAppLabel(this);
        // Falls back to the app_name resource when the package label is empty.
        if (TextUtils.isEmpty(appName)) {
            appName = getResources().getString(com.qq.e.R.string.app_name);
        }
        if (URL_PRIVACY_COMPLETE.equals(pageUrl) || URL_PRIVACY_PREFIX.equals(pageUrl)) {
            message = String.format(message, getResources().getString(R.string.privacy_policy), appName);
        } else if (URL_AGREEMENT.equals(pageUrl)) {
            message = String.format(message, getResources().getString(R.string.user_service_agreement), appName);
        }

        // The left button revokes and exits; the right button only dismisses.
        String leftText = getResources().getString(R.string.revoke_and_exit);
        String rightText = getResources().getString(R.string.not_revoke);
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder()
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setCanceledOnTouchOutside(true)
                .setMessage(message)
                .setTitle(getResources().getString(R.string.title_prop))
                .setRightListener(new CommonDialogFragment.ButtonClickListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                })
                .setLeftListener(new CommonDialogFragment.ButtonClickListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog) {
                        try {
                            // Revocation clears the flag in the SP_HELLO preferences and in
                            // ServiceProtocolHelper, marks privacy as not agreed, logs the account
                            // out and restarts through startMainWithExit. An exception stops the
                            // sequence at that step and shows an error toast, so earlier steps may
                            // already be applied.
                            SpUtils spUtils = SpUtils.getInstance(CommonWebActivity.this, "SP_HELLO");
                            spUtils.commitBoolean("KEY_SERVICE_PROTOCOL", false);
                            ServiceProtocolHelper.Companion.setServiceProtocolAccepted(getApplicationContext(), false);
                            DataInfo.setAgreePrivacy(false);
                            AccountUtil.logoutAccount(appContext, "onPrivacyRevokeClick");
                            Logger.d("CommonWebViewActivity", "LoginOut");
                            dialog.dismiss();
                            GameUtil.startMainWithExit(appContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(appContext, appContext.getString(R.string.userinfo_error));
                        }
                    }
                });

        CommonDialogFragment fragment = builder.build();
        fragment.show(getSupportFragmentManager(), "OnPrivacyRevokeClick");
    }

    public void requestStoragePermission() {
        // The system request runs only when PermissionDialogHelper calls this runnable from its
        // explanation dialog, and it uses request code 16124.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(CommonWebActivity.this
                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , 16124);
            }
        };
        PermissionDialogHelper.PermissionItem permissionItem = new PermissionDialogHelper.PermissionItem();
        permissionItem.title = getString(R.string.necessary_permission_to_upload_img);
        permissionItem.content = getString(R.string.upload_img_permission_content);
        permissionItem.name = getString(R.string.permission_external_storage_name);
        permissionItem.permissionKey = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionDialogHelper.showPermissionDialog(CommonWebActivity.this, runnable, permissionItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file chooser request is handled here. A cancelled result or one without a data
        // string sends null, which tells the WebView no file was chosen, and a chosen file comes
        // back as a single-element array.
        if (requestCode == 19806) {
            // Guards against a result arriving after the callback was already answered or dropped.
            if (fileChooserCallback == null) {
                return;
            }
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // Clearing after the answer means each stored callback is answered at most once.
            fileChooserCallback.onReceiveValue(results);
            fileChooserCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        // appContext is the activity itself. It must be set before initViews, whose toast,
        // download and mini program paths use it.
        appContext = this;

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is torn down once and the field nulled, so later callers that check webView
        // see it gone. clearCache(true) also removes disk files, so the cache-first mode does not
        // serve this session's copies on the next launch.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and finishes only when there is none, matching the
        // ivBack handler. The key event is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a named page only for src 0 to 2; every other value, including 4 to 8, counts as
        // a generic web page.
        switch (getIntent().getIntExtra("src", 3)) {
            case 0://隐私政策
                BiReporter.setCurrentPage("隐私政策页");
                break;
            case 1:
                BiReporter.setCurrentPage("用户服务协议页");
                break;
            case 2:
                BiReporter.setCurrentPage("防掉线教程页");
                break;
            default:
                BiReporter.setCurrentPage("Web页");
                break;
        }
        // Runs on every resume, so the battery state is sent to the page again on return from the
        // settings screens the bridge opens.
        checkBatteryOptimization();
    }

    @Override
    public void onStop() {
        super.onStop();
        //场景 1 下跳转到外部 app 后，离开时关闭页面
        if (scene == 1 && returnedFromApp) {
            // returnedFromApp is set only after a successful external launch in
            // shouldOverrideUrlLoading. With scene 1, the page closes once the other app covers
            // it.
            finish();
        }
    }
}
