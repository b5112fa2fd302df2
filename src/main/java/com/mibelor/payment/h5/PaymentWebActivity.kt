/*
 * Shows a payment page in a WebView. startActivity passes url and channel as extras, and
 * loadIntentData reads them after onCreate sets a transparent status bar; it finishes at once if
 * url is empty. The WebViewClient sends weixin: and alipays: links to the system as ACTION_VIEW
 * intents and shows a not-installed toast when that throws. For channel 6, such a launch sets
 * finishOnResume, so the activity closes when the user returns. Back walks the WebView history
 * before finishing.
 */
package com.mibelor.payment.h5

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.pay.JsBridge
import com.mibelor.payment.R

/**
 * 本地支付接入中心，全部 web + html，各支付方式在此区分好不同的支付判断处理逻辑，并处理好 js 与本地的交互接口
 */
class PaymentWebActivity : Activity() {
	private var webView: WebView? = null
	private var url: String? = null
	private var channel = 0
	/**
	 * Set only after an external app is launched on channel 6; onResume reads it and clears it.
	 */
	private var finishOnResume = false
	
	private fun hideKeyboard() {
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private fun setupWebView() {
		webView?.settings?.apply {
			javaScriptEnabled = true
			domStorageEnabled = true
			setUseWideViewPort(true) // 将图片调整到适合 webView 的大小
			setLoadWithOverviewMode(true) // 缩放至屏幕的大小
			setSupportZoom(false)
			builtInZoomControls = false
			displayZoomControls = true
			cacheMode = WebSettings.LOAD_NO_CACHE
			allowFileAccess = false
			javaScriptCanOpenWindowsAutomatically = true
			loadsImagesAutomatically = true
			defaultTextEncodingName = "utf-8"
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					setSafeBrowsingEnabled(false)
				}catch (e: Exception){
					e.printStackTrace()
				}
			}
		}
		webView?.webViewClient = (object : WebViewClient(){
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				if(TextUtils.isEmpty(url)){
					return false
				}
				// Only these two schemes leave the WebView. Returning true stops the WebView
				// loading them itself, and other URLs fall through to false so the page loads
				// normally.
				if (url.startsWith("weixin:") || url.startsWith("alipays:")) {
					try {
						Log.e("PaymentWebActivity", "shouldOverrideUrlLoading url:$url")
						val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
						startActivity(intent)
						if(channel == 6){
							finishOnResume = true
						}
					} catch (e: Exception) {
						// startActivity throws when no app handles the scheme; the toast picks the
						// WeChat or Alipay message by the URL prefix.
						Log.e("PaymentWebActivity", "Can't parse url...$url")
						Toast.makeText(this@PaymentWebActivity, if (url.startsWith("weixin:")) R.string.not_install_wechat else R.string.not_install_ali, Toast.LENGTH_SHORT).show()
					}
					return true
				}
				return false
			}
		})
		// Makes JsBridge available to page scripts under the name zmpayment, which relies on
		// JavaScript being enabled above.
		webView?.addJavascriptInterface(JsBridge(this), "zmpayment")
	}
	
	private fun loadIntentData() {
		intent?.let {
			url = it.getStringExtra("url")
			channel = it.getIntExtra("channel", 0)
		}
		// This check also covers a missing extra. It returns before the WebView is looked up, so
		// webView stays null and onDestroy skips its cleanup.
		if (TextUtils.isEmpty(url)) {
			finish()
			return
		}
		webView = findViewById(R.id.webView)
		webView?.setBackgroundColor(Color.TRANSPARENT)
		setupWebView()
		webView?.loadUrl(url!!)
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_payment_web)
		window.apply {
			clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
			decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			statusBarColor = Color.TRANSPARENT
		}
		// Runs after setContentView so that findViewById can find R.id.webView.
		loadIntentData()
	}
	
	override fun onDestroy() {
		super.onDestroy()
		webView?.apply {
			settings.javaScriptEnabled = false
			this.clearCache(true)
			this.webChromeClient = null
			this.visibility = View.GONE
			this.removeAllViews()
			this.destroy()
		}
		webView = null
	}
	
	/**
	 * Back goes to the previous page first, and finishes only when there is no history or the
	 * WebView is null.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideKeyboard()
			if (webView?.canGoBack() == true) {
				webView?.goBack()
			} else {
				finish()
			}
			return true
		}
		return super.onKeyDown(keyCode, event)
	}
	
	override fun onResume() {
		super.onResume()
		// The flag is cleared before finish, so it acts once for each external launch.
		if(finishOnResume){
			finishOnResume = false
			finish()
		}
	}
	
	companion object {
		/**
		 * 打开本地 web 支付 Activity
		 * @param url 支付地址
		 * @param channel 支付渠道，用以区分本地各种支付逻辑
		 */
		fun startActivity(context: Context, channel: Int, url: String?) {
			context.startActivity(Intent(context, PaymentWebActivity::class.java).apply {
				putExtra("channel", channel)
				putExtra("url", url)
			})
		}
	}
}
