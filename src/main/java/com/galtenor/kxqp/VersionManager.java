/*
 * Gathers app, channel and device details and sends them to remote endpoints. It posts a
 * push-registration report, runs an update-package query and requests a user id, and it also holds
 * a fixed, ordered list of package names. A process-wide singleton keeps one context for the
 * instance methods, while the static helpers take a Context argument. fillParams builds the query
 * parameters that queryUpdateJarInfo appends to its URL. getUserId reads a cached uid from the
 * "userInfo" preferences; when none is cached it schedules initUid on an IO thread, which fetches
 * a uid from the server, parses it from XML and stores it for later getUserId calls. getTopAppsMap
 * turns the ordered list from getTopApps into a package-to-position index.
 */
package com.galtenor.kxqp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.network.cathttp.Callback;
import com.galtenor.kxqp.network.cathttp.CatHttpClient;
import com.galtenor.kxqp.network.cathttp.Request;
import com.galtenor.kxqp.network.cathttp.Response;
import com.galtenor.kxqp.network.cathttp.SimpleBody;
import com.galtenor.kxqp.network.cathttp.Util;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.util.AES;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.util.info.TransformationData;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Instance state is only the context; the static members (uid lookup, parameters, app ranking)
 * work without an instance.
 */
public class VersionManager {

	private static final String TAG = "VersionManager";
	/**
	 * Set through setContext, so it holds the application context whenever one is available rather
	 * than the caller's Activity or Service.
	 */
	private Context context;
	/**
	 * Created lazily inside the synchronized getInstance and then shared for the life of the
	 * process.
	 */
	private static VersionManager instance;
	/**
	 * Ends in '?', so initUid appends "chid=..." directly with no separator of its own.
	 */
	public static final String URL_GENUSER = "https://folder.example/ggsgenuser.php?";
	public static final String IDENTIFY_PAY = "alipay";
	/**HTTPS的方式 ISSL*/public static final int HTTPS_ISSL = 1;
	/**为WIFI时 UF_WIFI*/public static final int UF_WIFI = 2;


	/**
	 * Locked on the class, so concurrent first calls create one instance. Each call also refreshes
	 * the context; a null context leaves the previous one in place, because the null return from
	 * setContext is ignored here.
	 */
	public synchronized static VersionManager getInstance(Context context){
		if(instance == null){
			instance = new VersionManager();
		}
		instance.setContext(context);
		return instance;
	}

	/**
	 * Returns null and changes nothing for a null argument; otherwise returns this so calls can be
	 * chained.
	 */
	public VersionManager setContext(Context context){
		if(context == null){
			return null;
		}
		// The identity check skips the lookup when the same context is passed again, for example
		// the application context stored by an earlier call.
		if(this.context == context){
			return this;
		}
		// Keeping the application context avoids holding a reference to a short-lived component
		// inside the long-lived singleton.
		this.context = context instanceof Application ? context : context.getApplicationContext();
		// getApplicationContext can return null, for example on a context that is not fully
		// attached, so the given context is kept as a fallback.
		if(this.context == null){
			this.context = context;
		}
		return this;
	}

	/**
	 * Static caches written only by initUid once a uid has been stored; mDeviceID is set to an
	 * empty string there.
	 */
	private static String mDeviceID;
	private static String mAndroidID;

	/**
	 * Lock that makes initUid calls run one at a time, including several background tasks
	 * scheduled by repeated getUserId calls.
	 */
	private static Object mGetUserSync = new Object();


	/**
	 * Does nothing when offline. Otherwise it builds a JSON report, encrypts it and sends it with
	 * an asynchronous PUT, so the method returns before the server answers. A null pushBean still
	 * sends the app and device fields.
	 */
	public void reportPushInfo(PushBean pushBean) {
		Log.e(TAG, "reportPushInfo: bean = " + pushBean);
		if (!PhoneInfo.isNetworkConnected(context)) {
			return;
		}
		JSONObject json = new JSONObject();
		// A JSONException stops filling at the failing field, but the fields already put are still
		// encrypted and sent below.
		try {
			json.put("sdkver", DualaidApkInfo.getOTAVersion(context));
			json.put("vc", DualaidApkInfo.getApkVersion(context));
			json.put("vn", DualaidApkInfo.getApkVersionName(context));
			json.put("compver", -1);
			json.put("mainver", DualaidApkInfo.getCurrentMainVersion(context));
			json.put("chid", DualaidApkInfo.getApkMainCh(context));
			json.put("subchid", DualaidApkInfo.getApkSubCh(context));
			// Sent as the string form of GameUtil's user id, not the value stored in the
			// "userInfo" preferences.
			String uid = String.valueOf(GameUtil.getUserId(context));
			if (uid != null) {
				json.put("uid", uid);
			}
			json.put("type", DualaidApkInfo.getPlatformType(context));
			json.put("imei", "");
			json.put("imsi", "");
			json.put("aid", PhoneInfo.getAndroidId(context));
			json.put("pkg", context.getPackageName());
			json.put("api", Build.VERSION.SDK_INT);
			json.put("release", Build.VERSION.RELEASE);
			json.put("uqid", GameUtil.getUqID(context));
			if (pushBean != null) {
				json.put("pushId", pushBean.getPushId());
				json.put("pushManufacturer", pushBean.getPushManufacturer());
				json.put("pushVersion", pushBean.getPushVersion());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "reportPushInfo: json = " + json.toString());
		// The request body is the AES result of the JSON text, encoded as Base64, not the plain
		// JSON.
		String body = AES.encryptToBase64(json.toString());
		Log.d(TAG, "reportPushInfo: json = " + body);

		final String url = "https://api.example/push/boost-pushid";
		Log.d(TAG, "reportPushInfo: url = " + url);
		// Both connect and read timeouts are 30 000 ms.
		CatHttpClient client =
				new CatHttpClient.Builder().readTimeOut(30 * 1000).connTimeOut(30 * 1000).build();

		com.galtenor.kxqp.network.cathttp.Request request = new Request.Builder().url(url)
				.put(new SimpleBody.Builder().setBody(body).build()).build();
		// enqueue hands the call to the client; failures are only logged and nothing is retried.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFail(com.galtenor.kxqp.network.cathttp.Request request, Exception e) {
				Log.d(TAG, "reportPushInfo onFailed: " + e);
			}

			@Override
			public void onResponse(com.galtenor.kxqp.network.cathttp.Response response) {
				try {
					// A body that is not JSON, or any other error, is caught and logged. optInt
					// returns 0 when "flag" is missing, so only an explicit flag of 1 counts as
					// success.
					JSONObject object = new JSONObject(response.body().string());
					int flag = object.optInt("flag");
					if (flag == 1) {
						Log.d(TAG, "reportPushInfo onSuccess");
						// The success time is stored in the "push_config" store so that other code
						// can see when the last report went through.
						SpUtils.getInstance(context, "push_config").putLong("last_time_report_push_info", System.currentTimeMillis());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs the request synchronously through execute, unlike the enqueue in reportPushInfo, with
	 * caller-supplied connect and read timeouts. It never returns null: a non-200 status, an
	 * exception or an empty body all give an empty list.
	 */
	public List<OTAUpdateInfo> queryUpdateJarInfo(int readTimeout, int connTimeout) {
		Log.d(TAG, "queryUpdateJarInfo");
		String xml = null;
		List<OTAUpdateInfo> info = new ArrayList<OTAUpdateInfo>();
		// 1.先构造请求包
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		fillParams(context, params);
		JSONObject json = new JSONObject();
		try {
			Log.v(TAG, "ver source:" + json.toString());
			// Base64.URL_SAFE does not include NO_WRAP, so the output can end with a line break
			// and '=' padding; urlEncode below escapes those characters for the query string.
			String encodedVer = Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE);
			try {
				encodedVer = TransformationData.urlEncode(encodedVer, "UTF-8");
				Log.v(TAG, "ver :" + encodedVer);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "UnsupportedEncodingException");
			}
			params.put("ver", encodedVer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Response resp = null;
		try {
			resp = new CatHttpClient.Builder().connTimeOut(connTimeout).readTimeOut(readTimeout)
					.writeTimeOut(15000).build().newCall(
							new Request.Builder().url(Util.splitUrl("https://api.example/push/get-boost-mpush-jar", params)).get().build()
					).execute();

			// Any status other than 200 leaves xml null, so the else branch only logs the error.
			if (resp.code() == HttpURLConnection.HTTP_OK) {
				xml = resp.body().string();
			}

			// 2.再解析反馈的XML
			if (null != xml) {

				if (null == xml) {
					xml = "";
				}
				Log.d(TAG, "xml=" + xml);
				// xml为空时候将sharedpreferences中对应的值清空
				if (xml == null || xml.length() == 0) {
					SharedPreferences sharedPreferences = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("updateInfo", "");
					editor.commit();
					return info;
				}
				// Entries parsed by OTAUpdateInfo.parse are appended in the order that parse
				// returns them.
				info.addAll(OTAUpdateInfo.parse(xml, TAG));
			} else {
				Log.d(TAG, "queryUpdateJarInfo error");
			}
		} catch (Exception e) {
			Log.d(TAG, "queryUpdateJarInfo e=" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Fills the caller's map in place and overwrites any existing keys of the same names. Most
	 * values are strings, but compver, mainver and type are stored as they are, for example
	 * compver as the Integer -1.
	 */
	public static void fillParams(Context context, HashMap<Object, Object> params) {
		params.put("sdkver", String.valueOf(DualaidApkInfo.getOTAVersion(context)));
		params.put("apkver", String.valueOf(DualaidApkInfo.getApkVersion(context)));
		params.put("vn", String.valueOf(DualaidApkInfo.getApkVersionName(context)));
		params.put("compver", -1);
		params.put("mainver", DualaidApkInfo.getCurrentMainVersion(context));
		params.put("chid", String.valueOf(DualaidApkInfo.getApkMainCh(context)));
		params.put("subchid", String.valueOf(DualaidApkInfo.getApkSubCh(context)));
		params.put("type", DualaidApkInfo.getPlatformType(context));
		// On Wi-Fi this sends "2" (UF_WIFI); on any other connection it sends "0".
		int uflag = PhoneInfo.isWifiConnected(context) ? UF_WIFI : 0;
		params.put("uflag", String.valueOf(uflag));
		params.put("pkg", context.getPackageName()); // 包名
		// 增加android版本
		params.put("api", String.valueOf(Build.VERSION.SDK_INT));
		params.put("release", String.valueOf(Build.VERSION.RELEASE));
		// The hardware fields are URL-encoded individually. An exception at any step skips the
		// remaining entries of this block, but issl and sign below are still added.
		try {
			params.put("abi", TransformationData.urlEncode(Build.CPU_ABI));
			params.put("abi2", TransformationData.urlEncode(Build.CPU_ABI2));
			// System properties are read through getString, which yields "" when a property cannot
			// be read.
			params.put("abilist", TransformationData.urlEncode(getString("ro.product.cpu.abilist")));
			params.put("abilist32", TransformationData.urlEncode(getString("ro.product.cpu.abilist32")));
			params.put("abilist64", TransformationData.urlEncode(getString("ro.product.cpu.abilist64")));
			params.put("brand", TransformationData.urlEncode(Build.BRAND));
			params.put("manufacturer", TransformationData.urlEncode(Build.MANUFACTURER));
			params.put("model", TransformationData.urlEncode(Build.MODEL));
			params.put("product", TransformationData.urlEncode(Build.PRODUCT));
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		//是否是https请求
		params.put("issl", String.valueOf(HTTPS_ISSL));
		// param 签名校验
		params.put("sign", GameUtil.getSignature(context));
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(String, String) by reflection, passing ""
	 * as the default. Any failure, such as the class or method being missing or access being
	 * refused, is swallowed and "" is returned, so the result is never null.
	 */
	public static String getString(String propName) {
		try {
			Class mClassType = Class.forName("android.os.SystemProperties");
			// 参数类型
			Class[] mTypes = new Class[]{
					String.class, String.class
			};
			// 获得方法
			Method mGetMethod = mClassType.getDeclaredMethod("get", mTypes);
			mGetMethod.setAccessible(true);
			// 参数值
			Object[] mParams = new Object[]{
					new String(propName), new String("")
			};
			// The target is null because get is a static method.
			String getString = (String) mGetMethod.invoke(null, mParams);
			if (getString != null) {
				return getString;
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Returns null for a null context. If a uid is cached it returns that at once. Otherwise it
	 * schedules initUid on the IO pool and still returns null, so the first call after install
	 * yields null and later calls see the uid once the request has stored it. Each call made while
	 * no uid is stored schedules another request; mGetUserSync makes these run one after another.
	 */
	public static String getUserId(Context context) {
		if (null == context) {
			return null;
		}

		// On API 11 and above, MODE_MULTI_PROCESS is used so that reads reload values written by
		// other processes of the app.
		SharedPreferences sp = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String uid = sp.getString("uid", null);
		if (null != uid) {
			return uid;
		}
		final Context finalContext = context;
		ThreadPool.io(new Runnable() {
			@Override
			public void run() {
				initUid(finalContext);
			}
		});
		return uid;
	}

	/**
	 * Fixed results: getAbtest always returns 0 and getRid always returns "".
	 */
	public static int getAbtest(Context context) {
		return 0;
	}

	public static String getRid(Context context) {
		return "";
	}

	// 向服务器申请用户 uid 并保存到 userInfo
	public static String initUid(Context context) {
		// The lock is held across the whole network round trip, so concurrent callers wait up to
		// the full timeouts of the request in progress.
		synchronized (mGetUserSync) {
			GameUtil.getIntance();
			int chId = DualaidApkInfo.getApkMainCh(context);
			int subId = DualaidApkInfo.getApkSubCh(context);
			int version = DualaidApkInfo.getApkVersion(context);
			// The data value is appended exactly as getSDKDataParam returns it; this method adds
			// no encoding of its own.
			String data = "&data=" + GameUtil.getSDKDataParam(context);
			// For example, chId 3, subId 5 and version 120 give URL_GENUSER followed by
			// "chid=3&subchid=5&vc=120&type=4&data=" and the SDK data.
			String urlStr = URL_GENUSER + "chid=" + chId + "&subchid=" + subId + "&vc=" + version
					+ "&type=" + 4 + data;
			String xml = null;
			// The request is outside the try below, so anything execute throws is not caught in
			// this method and reaches the caller, such as the ThreadPool task.
			Response resp = new CatHttpClient.Builder().connTimeOut(30 * 1000).readTimeOut(30 * 1000)
					.writeTimeOut(15 * 1000).build()
					.newCall(new Request.Builder().url(urlStr).get().build()).execute();
			if (resp.code() == HttpURLConnection.HTTP_OK) {
				xml = resp.body().string();
			}
			String attrUid = null;
			try {
				// Walks every parse event up to END_DOCUMENT. Each tag named "info", matched
				// case-insensitively, overwrites attrUid, so the last such tag wins; a tag with no
				// uid attribute sets it to null.
				if (!TextUtils.isEmpty(xml) && xml.length() > 0) {
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(new StringReader(xml));
					int event = pullParser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								String tagName = pullParser.getName();
								if (tagName.equalsIgnoreCase("info")) {
									attrUid = pullParser.getAttributeValue(null, "uid");
									Log.d(TAG, "uid=" + attrUid);
								}
								break;
						}
						event = pullParser.next();
					}
				}
				// A uid is stored only when it is non-empty and not "0"; otherwise userInfo is
				// left unchanged, so getUserId keeps returning null and schedules another request.
				if (null != attrUid && attrUid.length() > 0 && !attrUid.equals("0")) {
					int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE :
							Context.MODE_MULTI_PROCESS;
					SharedPreferences sp = context.getSharedPreferences("userInfo", mode);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("uid", attrUid);
					// commit writes synchronously. The uid is saved before the Android id is
					// looked up, so a failure in that lookup still leaves the uid stored.
					editor.commit();
					String did = PhoneInfo.getAndroidId(context);
					if (null != did) {
						editor.putString("aid", did).commit();
						mAndroidID = did;
					}
					// mAndroidID can also be non-null from an earlier call, in which case "did" is
					// cleared even when this call found no Android id.
					if (null != mAndroidID) {
						editor.putString("did", "").commit();
						mDeviceID = "";
					}
				}
				// Returns the parsed value even when it was not stored, for example "0" or null
				// when no info tag was present.
				return attrUid;
			} catch (Exception e) {
				Log.d(TAG, "getuser Exception:" + e);
				e.printStackTrace();
			}

			return attrUid;

		}
	}

	/**
	 * Order matters: getTopAppsMap uses each entry's index as its priority, so the first entry
	 * maps to 0. If a name appeared twice, the map would keep the later index.
	 */
	private static final String DEFAULT_TOP_APPS_LIST[] = {
			"com.studiowildcard.wardrumstudios.ark",
			"com.gameloft.android.ANMP.GloftA9HM",
			"jp.pokemon.pokemonquest",
			"jp.pxv.android",
			"com.google.earth",
			"tv.danmaku.bili",

			"com.picacomic.fregata",
			"com.gameloft.android.ANMP.GloftA8HM",
			"com.tencent.ig",
			"com.gameloft.android.ANMP.GloftM5HM",
			"com.valvesoftware.android.steam.community",
			"com.wallpaperscraft.wallpaper",
			"com.bandainamcoent.dblegends_ww",
			"com.nekki.shadowfight3",

			"com.bilibili.app.in",
			"com.google.android.apps.maps",
			"com.ea.game.nfs14_row",
			"com.morningtec.abyss",
			"com.gamedevltd.wwh",
			"com.bandainamcoent.saoifww",
			"tv.twitch.android.app",

			"com.google.android.gm",
			"com.nianticlabs.pokemongo",
			"com.madfingergames.legends",
			"org.wikipedia",
			"jp.konami.pesam",
			"com.cygames.Shadowverse",
			"com.google.android.street",
			"com.studiowildcard.wardrumstudios.ark.adp",
			"com.google.android.apps.translate",
			"com.avalon.caveonline.global.googleplay",

			"com.tencent.mobileqq",
			"com.pixonic.wwr",
			"com.tencent.tmgp.pubgmhd",
			"com.google.android.apps.walletnfcrel",
			"com.ss.android.ugc.trill",
			"com.garena.game.kgtw",
			"com.tapatalk.survivethearkcom",
			"com.gamedevltd.destinywarfare",

			"sg.bigo.live",
			"com.tencent.mm",
			"com.google3.map",
			"com.netmarble.mherosgb",
			"com.ted.android",
			"com.pearlabyss.blackdesertm",
			"org.coursera.android",
			"com.kwai.video",
			"com.gov.cn",
			"com.quizlet.quizletandroid",
			"com.nexon.da3.global",
			"com.tencent.tmgp.sgame",

			"com.google.android.apps.photos",
			"com.app.pornhub",
			"com.bandainamcoent.saomdas",
			"com.hippo.ehviewer",
			"mbinc12.mb32",
			"com.xiaoming.vpn",
			"com.mobile.legends",
			"free.programming.programming",
			"it.pinenuts.technews",
			"org.edx.mobile",
			"com.supercell.brawlstars",
			"com.tumbls",
			"com.supercell.clashofclans",

			"com.google.android.apps.books",
			"com.NextFloor.DestinyChild",
			"com.cowbeans.pixelsurvivalworld",
			"com.google1.map",
			"uk.co.economist",
			"com.google.map",

			"com.google.android.apps.docs",
			"com.studiowildcard.wardrumstudios.ark.ncr",
			"national.geographic.USA.documentries",
			"net.geekpark.geekpark",
			"com.devsisters.gb",

			"com.dts.freefireth",
			"com.zing.zalo",
			"com.gameloft.android.ANMP.GloftGGHM",
			"com.taptap",
			"org.khanacademy.android",
			"com.android.chromf",
			"com.valvesoftware.steamlink",

			"com.estrongs.android.pop",
			"com.titan.cd.gb",
			"com.quora.android",
			"com.mojang.minecraftpe",
			"io.voodoo.holeio",
			"com.gameloft.android.ANMP.GloftMVHM",
			"jp.co.cygames.princessconnectredive",
			"com.tips.asphalt9legendsnine",
			"com.generagames.resistance",
			"com.pinterest",
			"com.curiosity.dailycuriosity",

			"com.iwantavnow",
			"org.getlantern.freelantern",
			"com.google.android.apps.forscience.whistlepunk",
			"com.udacity.android",
			"com.gamebeartech.nova",
			"com.tencent.qqlive",
			"com.vespainteractive.KingsRaid",
			"com.gameloft.android.ANMP.GloftMOHM",
			"com.moiseum.dailyart2",
			"com.google.android.music",
			"com.google.android.apps.authenticator2",
			"com.imvu.mobilecordova",
			"com.spotify.music",
			"com.squareenixmontreal.hitmansniperandroid",

			"com.tw.snsplus.mm.android",
			"com.hochan.coldsoup",
			"com.tencent.androidqqmail",
			"com.vsco.cam",
			"com.sangaku.maths.en",
			"com.ea.game.pvzfree_row",
			"com.ea.games.r3_row",
			"com.google.android.apps.magazines",
			"com.pubg.krmobile",
			"com.supercell.hayday",
			"com.gameloft.android.ANMP.GloftASHM",
			"com.google.android.marvin.talkback",
			"com.taobao.taobao",
			"com.stackexchange.stackoverflow",

			"com.ngame.allstar.eu",
			"com.udemy.android",
			"jp.konami.wecc",
			"com.qiyi.video",
			"com.miHoYo.bh3rdJP",
			"live.free.tv_tw",

			"jp.konami.duellinks",
			"com.gameloft.android.ANMP.GloftSIHM",
			"com.google.android.calendar",
			"io.fusetech.stackademia",
			"com.zing.mp3",
			"jp.nicovideo.android",
			"com.archbears.bs",
			"com.nintendo.zaba",
			"com.opera.touch",
			"com.gameloft.android.ANMP.GloftO2HM",
			"com.h8games.helixjump",
			"com.ludia.jurassicworld",

			"com.google.android.GoogleCamera",
			"com.gameloft.android.ANMP.GloftNOHM",
			"com.gamefirst.arkofcraftsdinosaurs",
			"com.dv.adm.pay",
			"com.xunlei.downloadprovider",
			"com.quark.browser.love",
			"com.stairs.destinychild",
			"com.iplay.assistant",

			"com.weberdo.apps.serviceinfo",
			"ark.pedia",
			"com.bvanced.android.youtube",
			"com.google.android.projection.gearhead",
			"com.avmovie",
			"com.youku.phone",
			"com.ubercab",
			"com.igg.castleclash_tw",
			"me.skyvpn.app",
			"com.netmarble.knightsgb",

			"com.appstudio.ark",
			"com.nexon.dynastywarriors",
			"jp.co.cygames.Shadowverse",
			"com.ea.gp.fifamobile",
			"com.madfingergames.deadtrigger2",
			"com.baidu.netdisk",
			"com.gameloft.android.ANMP.GloftOLHM",
			"com.pvanced.android.youtube",
			"com.nekki.shadowfight",
			"com.ea.game.pvz2_na",
			"com.lovelycat",
			"com.google.android.wearable.app",
			"com.appatomic.vpnhub",
			"com.supercell.clashroyale",
			"com.clashdicas.brawlstarsdicas",
			"com.coolapk.market",
			"com.cl.newt66y",
			"com.zhanhong.apkextractor",
			"com.roblox.client",
			"com.netmarble.revolutionthm",
			"com.qooapp.qoohelper",
			"com.youmusic.magictiles",

			"com.dinosaurs.escapeontheArk",
			"com.nexon.nsc.maplem",
			"com.google.android.ims",
			"com.ea.game.simcitymobile_row",
			"com.cowbeans.pixelsurvival2",
			"com.wb.goog.injustice.brawler2017",
			"com.klab.captain283.global",
			"com.xfx.surfvpn",
			"com.eg.android.AlipayGphone",
			"com.netease.cloudmusic",
			"com.play.asphalt9legendstips",

			"com.ss.android.ugc.aweme",
			"com.bandainamcoent.ninjavoltage_app",
			"com.lenovo.anyshare.gps",
			"com.blayzegames.iosfps",
			"com.garena.game.kgvn",
			"com.zplay.willhero",
			"com.gamedevltd.modernstrike",
			"com.gameloft.android.ANMP.Gloft5DHM",
			"com.gameloft.android.ANMP.GloftFWHM",
			"com.pikpok.dr2.play",
			"com.ea.games.simsfreeplay_row",
			"net.wargaming.wot.blitz",
			"com.discord",
			"com.nianticproject.ingress",

			"com.awesapp.isafe",
			"com.naturalmotion.customstreetracer2",
			"com.cmcm.live",
			"com.rahul.videoderbeta",
			"com.bandainamcogames.dbzdokkanww",
			"com.t2ksports.nba2k18and",
			"com.danlev.dododex",
			"com.gameloft.android.ANMP.GloftMMHM",
			"com.duoyi.mengjing.gp",
			"com.bandainamcoent.TKGRI",
			"org.noear.h5",
			"io.github.yueeng.hacg",
			"com.xiaomeng.fategrandorder",
			"com.axlebolt.standoff2",
			"net.wargaming.wows.blitz",

			"com.ksmobile.launcher",
			"com.bilibili.app.blue",
			"com.One.WoodenLetter",
			"com.hangox.app.manager",
			"com.nextstudio.xdeathcoming",
			"vp.fan.com.lyl",
			"com.miniclip.plagueinc",
			"m.a.rk.v.i.a.x.g.b.t.g.j.c.vip",
			"com.tinyco.potter",
			"com.bandainamcoent.saoif",
			"com.bandainamcoent.digimon_linkz_ww",
			"com.nexon.dfm",
			"com.madfingergames.unkilled",
			"com.teslacoilsw.launcher",
			"com.kakaogames.blade2",
			"com.geargames.aow",
			"com.blizzard.wtcg.hearthstone",
			"com.flightradar24free",
			"com.nexon.hit.global",
			"com.dmm.app.store",
			"com.nemo.vidmate",
			"com.vanced.android.youtube",
			"com.google.android.contacts",
			"com.cmplay.dancingline",
			"com.tgc.getapk",
			"com.easytech.android.ew6",
			"com.multiselect",
			"com.dvloper.granny",
			"com.nexon.overhit",
			"com.madcat.easyposer",
			"jp.pokemon.koiking",
			"com.videoapp.avgo",
			"com.google.android.apps.mapslite",
			"com.gamedreamer.fbtw",
			"com.android.providers.media",
			"com.asobimo.toramonline",
			"com.baidu.mobileguardian",
			"com.tencent.tmgp.cfmnac",
			"cc.cc8.hopebox",
			"com.unicgames.wildclash",
			"com.miHoYo.bh3tw",
			"com.vpn.feifan10",
			"com.first.saccelerator",
			"com.nytimes.cn",
			"com.mediapods.tumbpods",
			"com.nintendo.zara",
			"com.imangi.templerun2",
			"devian.tubemate.v3",
			"net.mypush.dnsswitch",
			"com.halo.wifikey.wifilocating",
			"videodownloader.downloadvideo.downloader",
			"com.aniplex.kirarafantasia",
			"com.rovio.baba",
			"com.dle.afterpulse",
			"com.tips.asphalt9legendsskills",
			"com.avnight",
			"com.reiya.pixive",
			"com.kabam.marvelbattle",
			"com.nexon.axe",
			"com.fifa.fifaapp.android",
			"com.hktve.viutv",
			"jp.hpgames.shinomas",
			"eu.bandainamcoent.tekkenmobile",
			"com.tencent.tmgp.pubgm",
			"com.reiya.pixiv",
			"com.google.vr.cyclops",
			"ml.puredark.hviewer",
			"com.GameCoaster.DungeonMaker",
			"com.gameduchy.jdzd.jp",
			"com.ChillyRoom.DungeonShooter",
			"tw.com.gamer.android.animad",
			"com.yengshine.pokemonquestrecipes",
			"com.rayark.cytus2",
			"taipei.sean.challegram",
			"jp.co.pokelabo.sinoalice",
			"com.apex.gp.newpoker",
			"com.bandainamcoent.digimon_rearise",
			"com.ubisoft.assassinscreed.identity",
			"net.galstars.shimakazego",
			"com.ilulutv.lulu",
			"com.superevilmegacorp.game",
			"com.sir.racing.ultimatecardrivingsimulator",
			"com.microsoft.launcher",
			"free.vpn.unblock.proxy.securevpn",
			"com.google.android.apps.googleassistant",
			"com.tvb.mytvsuper",
			"net.supercat.stone",
			"com.gameloft.android.ANMP.GloftSEHM",
			"com.stove.cfm.google",
			"tw.txwy.and.thbjz",
			"com.scee.psxandroid",
			"com.makingfun.mageandminions",
			"jp.co.c_lis.ccl.morelocale",
			"com.sina.weibo",
			"com.grabtaxi.passenger",
			"com.baidu.searchcraft",
			"jp.co.craftegg.band",
			"com.supertapx.lovedots",
			"com.tencent.tmgp.cf",
			"com.turbochilli.rollingsky",
			"com.youtube.map",
			"com.tencent.qqmusic",
			"us.googleplayservices.info.update",
			"com.rexetstudio.blockstrike",
			"com.gameloft.android.ANMP.GloftM4HM",
			"pixark_survival.pixarkgame_ark.survival_island.ark",
			"me.ganfan.googlesettings",

			"com.nexon.overhit.japan",
			"org.comicomi.comic",

			"com.commbank.netbank",
			"video.downloader.videodownloader",
			"com.gamevil.heiroflight.android.google.global.normal",
			"com.diosapp.nhb",
			"com.outsource.videostream",
			"moe.feng.nhentai",
			"com.autonavi.minimap",
			"com.mxtech.videoplayer.ad",
			"com.bilibili.fatego",
			"com.maomi.love",
			"projekt.substratum",
			"net.oneplus.launcher",
			"com.sixjoy.warsong1",
			"com.paypal.android.p2pmobile",
			"com.fungames.sniper3d",
			"com.damonplay.damonps2.pro.ppsspp",
			"com.notdoppler.earntodie2",
			"cn.arainfo.quickstart",
			"com.gamevil.kritikamobile.android.google.global.normal",
			"com.cutetech3.free",
			"com.playservices.fix.update.info",
			"bbc.mobile.news.ww",
			"com.qihoo.security.lite",
			"com.firsttouchgames.dls3",
			"com.bandainamcoent.imas_millionlive_theaterdays",
			"com.BUNKERim.DC",
			"com.mediocre.smashhit",
			"com.ares89.appextractor",
			"com.kinge.vpntouch",
			"it.rortos.realflight",
			"com.vpn.green.unblock.proxy",
			"com.gameloft.android.ANMP.GloftGHHM",
			"com.gamevil.royalbloodgl.android.google.global.normal",
			"klb.android.lovelive",
			"com.herogame.gplay.hopelessland",
			"com.instagram.androidzpfx",
			"destinychild.hungry.pedia",
			"com.jingdong.app.mall",
			"com.wb.goog.injustice",
	};

	/**
	 * 得到优先列表的app
	 */
	public static List<String> getTopApps(Context context) {
		// Builds a new mutable copy on each call, so callers may change the returned list without
		// affecting the array or other callers.
		ArrayList<String> TOP_APPS_LIST = new ArrayList<>();
		Collections.addAll(TOP_APPS_LIST, DEFAULT_TOP_APPS_LIST);
		return TOP_APPS_LIST;
	}

	/**
	 * 得到优先列表的map集合，值为在列表中的位置
	 */
	public static HashMap<String, Integer> getTopAppsMap(Context context) {
		// Builds a new map on each call. For example, the first name maps to 0 and the third to 2,
		// so a smaller value means a higher position in the list.
		List<String> topList = getTopApps(context);
		HashMap<String, Integer> TOP_APPS_MAP = new HashMap<>();
		int size = topList.size();
		for (int i = 0; i < size; i++) {
			// put overwrites existing keys, so a name listed twice would end up with its last
			// index.
			TOP_APPS_MAP.put(topList.get(i), i);
		}
		return TOP_APPS_MAP;
	}

}
