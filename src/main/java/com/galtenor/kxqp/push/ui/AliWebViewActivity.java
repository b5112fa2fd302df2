/*
 * Shows a web page or hands a download URL to openApk, chosen from the launching intent's
 * "click_url" and "type" extras; a URL that fails validation closes the activity at once. loadPage
 * inflates the layout, sets up the WebView and installs three callbacks: a WebViewClient that
 * sends tel, sms and mailto links to other apps and offers other links to a WebActionRouter, a
 * WebChromeClient that drives a progress bar and hint text, and a DownloadListener that passes
 * download URLs to openApk. The handler lets messages 101 and 102 reach openApk and loadPage on
 * the main thread, and onDestroy clears its queue. The back key walks the WebView history before
 * leaving.
 */
package com.galtenor.kxqp.push.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.android.airpush.util.WebActionRouter;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.XorCipher;

import oa.Logger;

/**
 * Title: 打开H5页面
 */

public class AliWebViewActivity extends Activity {
    public String url = "";

    public WebView webView;

    /**
     * Message 101 carries a download URL in obj and 102 a page URL; obj must be a String in both
     * cases, or the cast throws ClassCastException.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    String apkUrl = (String) msg.obj;
                    showApkUrl(AliWebViewActivity.this, apkUrl);
                    break;
                case 102:
                    String url = (String) msg.obj;
                    loadPageFromMessage(AliWebViewActivity.this, url);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Layout id looked up by name in onCreate; loadPage inflates it, so it must be set before
     * loadPage runs.
     */
    public int mActivity_ali_web_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity_ali_web_view = ResourceUtil.getIdofLayout(AliWebViewActivity.this, "activity_ali_web_view");
        new StringBuilder().append("mActivity_ali_web_view : ").append(mActivity_ali_web_view);
        final Intent intent = getIntent();
        final String url = intent.getStringExtra("click_url");
        // Only the exact value "apk" picks openApk; any other value, or no "type" extra, loads the
        // URL as a page.
        boolean isApk = "apk".equals(intent.getStringExtra("type"));
        new StringBuilder().append("click_url : ").append(url);
        // URLUtil.isValidUrl returns false for a null or empty string, so a missing "click_url"
        // extra also ends here.
        if (!URLUtil.isValidUrl(url)) {
            finish();
            return;
        }
        if (isApk) {
            openApk(url);
        } else {
            loadPage(url);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued 101/102 messages so none reaches openApk or loadPage after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static bridges that let the handler and the anonymous listeners reach the instance methods
     * and the webView field.
     */
    public static void showApkUrl(AliWebViewActivity aliWebViewActivity, String apkUrl) {
        aliWebViewActivity.openApk(apkUrl);
    }

    public static void loadPageFromMessage(AliWebViewActivity aliWebViewActivity, String url) {
        aliWebViewActivity.loadPage(url);
    }

    public static WebView getWebView(AliWebViewActivity aliWebViewActivity) {
        return aliWebViewActivity.webView;
    }

    public final void openApk(String url) {
    }

    /**
     * 加载H5页面
     */
    public final void loadPage(String url) {
        // The layout is inflated here rather than in onCreate, so on the openApk path no views
        // exist and webView stays null, which onKeyDown checks for.
        setContentView(mActivity_ali_web_view);
        int wv_ali = ResourceUtil.getId(AliWebViewActivity.this, "wv_ali");
        new StringBuilder().append("wv_ali : ").append(wv_ali);
        webView = findViewById(wv_ali);
        // An empty URL, or a layout without a "wv_ali" view, closes the activity before any
        // WebView setup.
        if (TextUtils.isEmpty(url) || webView == null) {
            finish();
            return;
        }
        WebSettings settings = webView.getSettings();
        //支持JavaScript
        settings.setJavaScriptEnabled(true);
        //将图片调整到适合WebView的大小
        settings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);//支持DomStorage 存储
        // The cache directory sits under the app's private files directory.
        String dir = getFilesDir().getAbsolutePath() + "/webcache";
        //设置Application Cache需要的路径，可能被WebView多个实例共享
        settings.setAppCachePath(dir);
        //开启 Application Cache 存储机制，默认情况下是不开启的
        settings.setAppCacheEnabled(true);

        LogUtil2.disableDebugLogging();
        // The router's decrpt first XOR-decodes the cipher text with XorCipher, passing "utf-8" as
        // the second argument, and only then lets the parent class decrypt it; both forms are
        // logged.
        final WebActionRouter router = new WebActionRouter(this){
            @Override
            public String decrpt(String oriKey, String cipher) {
                //先解码cipher，再交给父类解密
                Logger.d("WebActionRouter", cipher);
                cipher = XorCipher.xorDecodeUtf8(cipher, "utf-8");
                Logger.d("WebActionRouter", cipher);
                return super.decrpt(oriKey, cipher);
            }
        };
        //路由控制
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                new StringBuilder().append("内部url：").append(url);
                // 点击的位置
                String extra = null;
                // A nonzero hit-test type with non-empty extra data is taken as a tap on page
                // content; type 0 is HitTestResult.UNKNOWN_TYPE, and that case falls to the else
                // branch.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult!=null){
                    int type= hitTestResult.getType();
                    extra = hitTestResult.getExtra();
                    // In the tap branch the method returns true in every case, so the WebView
                    // never loads the URL by itself; a URL the router declines is loaded
                    // explicitly with loadUrl instead.
                    if(type!=0&&!TextUtils.isEmpty(extra)){
                        if (!TextUtils.isEmpty(url)) {
                            boolean startWithTel = url.startsWith("tel:");
                            boolean startWithSms = url.startsWith("sms:");
                            boolean startWithMailTo = url.startsWith("mailto:");
                            if (startWithTel || startWithSms || startWithMailTo) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Logger.d("AliWebViewActivity", "no activity for " + url);
                                }
                                // Returns true even when no app can take the link, so the WebView
                                // never tries to load a tel:, sms: or mailto: URL as a page.
                                return true;
                            }
                            if (!router.handle(url)) {
                                view.loadUrl(url);
                            }
                        }
                        return true;
                    }else {
                        // Without a tap, the router still gets the first chance; a URL it declines
                        // goes on to the default handling below.
                        if (router.handle(url)){
                            return true;
                        }
                    }
                }
                // The default WebViewClient implementation returns false, which lets the WebView
                // load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        //加个进度条
        final int pg_bar = ResourceUtil.getId(AliWebViewActivity.this, "pg_bar");
        final int tv_show = ResourceUtil.getId(AliWebViewActivity.this, "tv_show");
        // getId returns 0 when a view id cannot be found; no progress client is installed then, so
        // a layout without these views cannot crash on null.
        if (pg_bar == 0 || tv_show == 0) {
            //防止回收，找不到id，崩溃
        } else {
            final ProgressBar progressBar = findViewById(pg_bar);
            final TextView tipView = findViewById(tv_show);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar and hint are both hidden; above 50 only the hint is hidden;
                    // at 50 or below the hint shows "正在加载。。。". For example, 30 shows the hint with
                    // the bar at 30, and 70 hides the hint with the bar at 70.
                    if (newProgress == 100) {
                        tipView.setText("");
                        tipView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (newProgress > 50) {
                            tipView.setText("");
                            tipView.setVisibility(View.GONE);
                        } else {
                            tipView.setText("正在加载。。。");
                            tipView.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            });
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String mimetype,
                                        String contentDisposition, String contentEncoding, long contentLength) {
                // After handing the URL to openApk, goes back one page so the page that started
                // the download is not left on screen, or hides the WebView when there is no
                // history.
                showApkUrl(AliWebViewActivity.this, url);
                WebView webView = getWebView(AliWebViewActivity.this);
                if (webView != null) {
                    boolean goBack = webView.canGoBack();
                    if (goBack) {
                        getWebView(AliWebViewActivity.this).goBack();
                    } else {
                        getWebView(AliWebViewActivity.this).setVisibility(View.GONE);
                    }
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; it only falls through to the default
        // (closing the activity) when there is no earlier page or no WebView.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
