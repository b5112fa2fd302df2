/*
 * Helpers for the membership payment flow: building key=value order strings, signing them with
 * SHA1withRSA and checking signatures. Payment and special-order results are written to hidden
 * files on external storage, or under the app's data path when none is mounted, with related
 * fields in the "alipay" and "special" preferences that the clear methods reset. A per-device
 * identifier is kept both in the "userInfo" preferences and in an ".idcard" file, XOR-and-Base64
 * encoded via encryptID, so either copy can restore the other. Trial checks compare stored second
 * timestamps with the current time.
 */
package com.galtenor.kxqp.pay.ali;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

public class PayUtil {
	
	public static final String TAG = "PayUtil";
	
	/**
	 * XOR key used by encrypt and decrypt for payment-result fields; the identifier uses
	 * LYL_KEY_ID instead.
	 */
	public static final String LYL_KEY= "lylptpay";

	public static final String BODY_TITLE = "开启多开功能可以享受多账号体验";
	
	public static final String SUBJECT_TITLE_MONTH = "开通月会员—双开助手";
	public static final String SUBJECT_TITLE_YEAR = "开通年会员—双开助手";
	
	public static final String MONTH_MONEY = "6.80";
	public static final String YEAR_MONEY = "68.00";

	private static final int FEATURE_ADVANCED_DEFAULT_SETTING = 1;

	/**
	 * Joins entries in the map's own iteration order, unsorted, as key=value&key=value with each
	 * value URL-encoded in UTF-8. Example: a=1 and b="x y" give "a=1&b=x+y". An empty map reaches
	 * keys.get(-1) and throws IndexOutOfBoundsException.
	 */
	public static String buildOrderParam(Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			String value = map.get(key);
			sb.append(buildKeyValue(key, value, true));
			sb.append("&");
		}

		String tailKey = keys.get(keys.size() - 1);
		String tailValue = map.get(tailKey);
		sb.append(buildKeyValue(tailKey, tailValue, true));

		return sb.toString();
	}
	
	/**
	 * Builds the signing string from keys sorted ascending with raw values, signs it with the
	 * Base64 PKCS#8 private key, then URL-encodes the Base64 signature and returns
	 * "sign=<encoded>". Example: b=2 and a=1 sign the text "a=1&b=2".
	 */
	public static String getSign(Map<String, String> map, String rsaKey) {
		List<String> keys = new ArrayList<String>(map.keySet());
		// key排序
		Collections.sort(keys);

		StringBuilder authInfoBuilder = new StringBuilder();
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			String value = map.get(key);
			authInfoBuilder.append(buildKeyValue(key, value, false));
			authInfoBuilder.append("&");
		}

		String tailKey = keys.get(keys.size() - 1);
		String tailValue = map.get(tailKey);
		authInfoBuilder.append(buildKeyValue(tailKey, tailValue, false));

		String oriSign = sign(authInfoBuilder.toString(), rsaKey);
		String encodedSign = "";

		try {
			encodedSign = URLEncoder.encode(oriSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String sign = "sign=" + encodedSign;
		
		return sign;
	}

	/**
	 * 构造authInfo 将map的键值构造成key=value&key=value的形式
	 * 
	 */
	public static String buildOrderParamBySign(Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		// key排序
		Collections.sort(keys);

		StringBuilder authInfoBuilder = new StringBuilder();
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			String value = map.get(key);
			authInfoBuilder.append(buildKeyValue(key, value, false));
			authInfoBuilder.append("&");
		}

		String tailKey = keys.get(keys.size() - 1);
		String tailValue = map.get(tailKey);
		authInfoBuilder.append(buildKeyValue(tailKey, tailValue, false));

		return authInfoBuilder.toString();
	}

	/**
	 * 拼接键值对
	 * 
	 */
	private static String buildKeyValue(String key, String value,
			boolean isEncode) {
		StringBuilder sb = new StringBuilder();
		sb.append(key);
		sb.append("=");
		if (isEncode) {
			try {
				sb.append(URLEncoder.encode(value, DEFAULT_CHARSET));
			} catch (UnsupportedEncodingException e) {
				sb.append(value);
			}
		} else {
			sb.append(value);
		}
		return sb.toString();
	}
	
    /**
     * Base-62 digit alphabet: indices 0 to 9 are digits, 10 to 35 lowercase letters, 36 to 61
     * uppercase letters.
     */
    private static char[] charSetArray = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    
    /**
     * 将10进制的ID转换成62进制（解析失败时返回参数本身）
     * @param decimalString 10进制字符串
     */
    public static String convertDecimalTo62Hex(String decimalString) {
    	try {
			Long decimal = Long.valueOf(decimalString);
			Stack<Character> stack = new Stack<Character>();
			StringBuilder sb = new StringBuilder(0);
			while (decimal != 0) {
				Long rest = decimal % 62;
				stack.add(charSetArray[new Long(rest).intValue()]);
				decimal = decimal / 62;
			}
			while (!stack.isEmpty()) {
				sb.append(stack.pop());
			}
			return sb.length() == 0 ? "0" : sb.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			return decimalString;
		}
		
    }
    
    //获取APP信息
    public static String getManifestMeta(Context context, String key) {
    	String value = "";
    	try {
    		PackageManager ms = context.getPackageManager();
    		ApplicationInfo appInfo = ms.getApplicationInfo(context.getPackageName(),
    				PackageManager.GET_META_DATA);
    		if (appInfo != null) {
    			 if(key.equals("VersionCode")) {
    				PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
    				if(packageInfo != null) {
    					value = String.valueOf(packageInfo.versionCode);
    				}
    			} else if(key.equals("MainChId")) {
        			 value = String.valueOf(appInfo.metaData.get("MainChId"));
        		} else if(key.equals("SubChId")) {
        			value = String.valueOf(appInfo.metaData.get("SubChId"));
        		}
    		}
    	} catch (Exception e) {
    		;
    	}
    	return value;
    }
    
    /**
     * The value is treated as milliseconds, as Date expects, and formatted in GMT+8; for example 0
     * becomes "1970-01-01 08:00:00". Null is returned only if formatting throws.
     */
    public static String getBeiJinTime(long unixtime) {
    	String time = null;
    	try {
    		java.util.Date date = new java.util.Date(unixtime);
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    		time = sdf.format(date);
    	} catch (Exception e) {
    		
    	}
    	return time;
    }

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

		/**
		 * RSA签名
		 * 
		 * @param content
		 *            待签名数据
		 * @param privateKey
		 *            商户私钥
		 * @return 签名值
		 */
		public static String sign(String content, String privateKey) {
			try {
				PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64
						.decode(privateKey, Base64.DEFAULT));
				KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
				PrivateKey priKey = keyf.generatePrivate(priPKCS8);

				java.security.Signature signature = java.security.Signature
						.getInstance(SIGN_ALGORITHMS);

				signature.initSign(priKey);
				signature.update(content.getBytes(DEFAULT_CHARSET));

				byte[] signed = signature.sign();
				
				return new String(Base64.encode(signed, Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * RSA验签名检查
		 * 
		 * @param content
		 *            待签名数据
		 * @param sign
		 *            签名值
		 * @param publicKey
		 *            分配给开发商公钥
		 * @param input_charset
		 *            编码格式
		 * @return 布尔值
		 */
		public static boolean verify(String content, String sign,
				String publicKey, String input_charset) {
			try {
				KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
				byte[] encodedKey = Base64
						.decode(publicKey, Base64.DEFAULT);
				PublicKey pubKey = keyFactory
						.generatePublic(new X509EncodedKeySpec(encodedKey));

				java.security.Signature signature = java.security.Signature
						.getInstance(SIGN_ALGORITHMS);

				signature.initVerify(pubKey);
				signature.update(content.getBytes(input_charset));

				boolean bverify = signature.verify(Base64.decode(sign,
						Base64.DEFAULT));
				return bverify;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	
	
	/**
	 * 返回支付结果文件的路径
	 * @param context
	 * @return
	 */
	public static String getFilePosition(Context context) {
		String packageName = context.getPackageName();
		String path = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString()
					+ "/.android/.system/";
		} else {
			path = PathUtil.getDataPkgPath(context)
					+ "/";
		}
		return path + ".pay_result";
	}
	
	/**
	 * Same directory choice as getFilePosition, with file name .pay_special_result.
	 */
	public static String getSpecialFilePosition(Context context) {
		String packageName = context.getPackageName();
		String path = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString()
					+ "/.android/.system/";
		} else {
			path = PathUtil.getDataPkgPath(context)
					+ "/";
		}
		return path + ".pay_special_result";
	}
	
	public static String encryptID(String source) {
		return encrypt(source, LYL_KEY_ID);
	}
	
	public static String encrypt(String data) {
		return encrypt(data, LYL_KEY);
	}

	/**
	 * Every data byte is XORed with each key byte in turn, so each ends up XORed with the XOR of
	 * all key bytes, then Base64 encoded with DEFAULT flags, which adds a trailing newline. Any
	 * exception, for example null data, returns null.
	 */
	public static String encrypt(String data, String key) {
		String result = null;
        try {
            byte[] keyBytes = key.getBytes("utf-8");
            byte[] dataBytes = data.getBytes("utf-8");

            for (int i = 0; i < keyBytes.length; i++) {
                byte keyByte = keyBytes[i];
                for (int j = 0; j < dataBytes.length; j++) {
                    dataBytes[j] = (byte) (dataBytes[j] ^ keyByte);
                }
            }
            
			result = Base64.encodeToString(dataBytes, Base64.DEFAULT);
        } catch (Exception e) {
			e.printStackTrace();
        }
       return result;
	}

	/**
	 * 解密
	 * @param data
	 * @return
	 */
	public static String decryptID(String data, String charSet) {
		return decrypt(data, LYL_KEY_ID, charSet);
	}
	
	public static String decrypt(String data, String charSet) {
		return decrypt(data, LYL_KEY, charSet);
	}
	//解密
	public static String decrypt(String data, String key, String charSet) {
		return Decrypt.decrypt(data, key, charSet);
	}
	
	/**
	 * 获取Android ID
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		String deviceId = null;
		if (context != null) {
			deviceId = PhoneInfo.getAndroidId(context);
		}
		return deviceId;
	}
	
	/**
	 * 华为 1已免费，2未免费，0不是华为
	 * @param context
	 * @return
	 */
	public static int checkHuaWei(Context context) {
		int subId = DualaidApkInfo.getSubChId(context);
		if(8 == subId) {
			// MODE_MULTI_PROCESS exists only from API 11; on those versions it makes the
			// preferences reload values written by other processes.
			int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
					: Context.MODE_MULTI_PROCESS;
			SharedPreferences sharePref = context.getSharedPreferences("alipay", mode);
			int free = 2;
			if(sharePref.getBoolean("huawei_free", false)) {
				free = 1;
			}
			return free;
		}
		return 0;
	}
	
	/**
	 * 华为免费渠道30天
	 * @param context
	 * @return
	 */
	public static boolean checkFreePay(Context context) {
		// Trial length in seconds: 3 days is 259200, and 30 days (2592000) applies when
		// checkHuaWei is positive.
		int time = 3 * 24 * 3600;
		if(PayUtil.checkHuaWei(context) > 0) {
			time = 30 * 24 * 3600;
		}
		
		int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS;
		SharedPreferences sharePref = context.getSharedPreferences("alipay", mode);
		int initTime = sharePref.getInt("free_time", 0);
		int freeTime = sharePref.getInt("free_time_change", 0);
		
		// No recorded start time means no trial.
		if(initTime == 0) {
			return false;
		}
		
		// Seconds since the epoch as int, the same unit as the stored free_time values.
		int current = (int) (System.currentTimeMillis() / 1000);
		Log.d(TAG, "current:" + current + "  free_time_change:" + freeTime);
		// Elapsed time is measured to now, or to free_time_change when that lies in the future.
		// Example: start 1000 and now 87400 with no change entry (0) give 86400, below 259200, so
		// true.
		if(freeTime < current) {
			if(Math.abs(current - initTime) < time) {
				return true;
			}
		} else {
			if(Math.abs(freeTime - initTime) < time) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Deletes the result file and blanks the four order fields in the "alipay" preferences,
	 * committing each synchronously.
	 */
	public static void clearPayFile(Context context) {
		String path = getFilePosition(context);
		File pay = new File(path);
		try {
			if( pay.exists() ) {
				pay.delete();
			}
			int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
					: Context.MODE_MULTI_PROCESS;
			SharedPreferences sharePref = context.getSharedPreferences("alipay", mode);
			sharePref.edit().putString("aliTrade", "").commit();
			sharePref.edit().putString("ourTrade", "").commit();
			sharePref.edit().putString("timestamp", "").commit();
			sharePref.edit().putString("cid", "").commit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void markPaySuccess(Context context, String orderId, String trade, String payTime, String cid) {
		// Nothing is written when orderId is empty or when trade and payTime are both empty.
		if(TextUtils.isEmpty(orderId) || (TextUtils.isEmpty(trade) && TextUtils.isEmpty(payTime))) {
			return;
		}
		
		// Fields are joined by "||" with cid left unencoded; each encrypted part ends in the
		// newline Base64.DEFAULT adds.
		String result = encrypt(orderId) + "||" + encrypt(trade) + "||" + encrypt(payTime) + "||" + cid;
		String path = getFilePosition(context);
		File fs = new File(path);
		try {
			// Parent directories only need creating for a new file; an existing file is deleted so
			// createNewFile starts empty.
			if (!fs.exists()) {
				fs.getParentFile().mkdirs();
			} else {
				fs.delete();
			}
			fs.createNewFile();
			OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream(fs), "UTF-8");

			BufferedWriter bufWri = new BufferedWriter(out);

			bufWri.write(result.toString());
			bufWri.flush();
			bufWri.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isPay = false;
	private static long lastTime = 0;
	
	public static final String LYL_KEY_ID= "lylid";
	
	/**
	 * Adds str unless it is empty or, after trimming both sides, equals an entry already present;
	 * the untrimmed str is stored and the same list returned. Example: [" a"] plus "a " stays
	 * unchanged.
	 */
	private static List<String> addArray(String str, List<String> result) {
		if(!TextUtils.isEmpty(str)) {
			boolean exist = false;
			for(String sone : result) {
				if(str.trim().equals(sone.trim())) {
					exist = true;
					break;
				}
			}
			
			if(!exist) {
				result.add(str);
			}
		}
		return result;
	}
	
	
	
	public static void clearSpecialFile(Context context) {
		String path = getSpecialFilePosition(context);
		File pay = new File(path);
		
		try {
			if( pay.exists() ) {
				pay.delete();
			}
			
			int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
					: Context.MODE_MULTI_PROCESS;
			// apply writes the cleared preferences asynchronously, unlike the commit calls in
			// clearPayFile.
			SharedPreferences sharePref = context.getSharedPreferences("special", mode);
			sharePref.edit().clear().apply();
		} catch(Exception e) {
			Log.d(TAG, "clearSpecialFile exception");
			e.printStackTrace();
		}
	}
	
	public static void markSpecialSuccess(Context context, String orderId) {
		String path = getSpecialFilePosition(context);
		File fs = new File(path);
		try {
			if (!fs.exists()) {
				fs.getParentFile().mkdirs();
			} else {
				fs.delete();
			}
			fs.createNewFile();
			OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream(fs), "UTF-8");

			BufferedWriter bufWri = new BufferedWriter(out);

			// The order id is stored trimmed and not encoded, unlike markPaySuccess.
			bufWri.write(orderId.toString().trim());
			bufWri.flush();
			bufWri.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the decoded identifier. If the preferences hold it, a missing file is rewritten from
	 * them. If neither copy exists, a new id is made, only its encoded form goes to the file, and
	 * the raw id is returned. If only the file exists, its contents are copied into the
	 * preferences and decoded. An empty file or any exception gives "".
	 */
	public static String getSDCardIdentify(Context context) {
		int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS;
		SharedPreferences setting = context.getSharedPreferences("userInfo", mode);
		String result = setting.getString("sdCardIdentify", null);
		
		try {
			String path = getIDFilePosition(context);
			File fs = new File(path);
			if(result != null) {
				if (!fs.exists()) {
					markIdentify(context, result.trim());
				}
				return decryptID(result.trim(), "utf-8");
			} else {
				if(!fs.exists()) {
					// A null Android ID makes the id start with "null" through string
					// concatenation; the current milliseconds are appended to it.
					String mAndroidId = getAndroidId(context) + System.currentTimeMillis();
					markIdentify(context, encryptID(mAndroidId.trim()));
					return mAndroidId;
				} else {
					FileInputStream inputStream = new FileInputStream(fs);
					BufferedReader buffreader = new BufferedReader(new InputStreamReader(
						inputStream));  
					String line = "";
					String mAndroidId = "";
					while ((line = buffreader.readLine()) != null) {
						// readLine drops line breaks, so the newline from Base64.DEFAULT is lost
						// and wrapped lines join back together.
						mAndroidId += line;
					}
					buffreader.close();
					if( !TextUtils.isEmpty(mAndroidId)) {
						setting.edit().putString("sdCardIdentify", mAndroidId.trim()).commit();
						return decryptID(mAndroidId.trim(), "utf-8");
					} else {
						return "";
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Uses the directory .android/.systems/, not the .system/ of the payment files, with the same
	 * data-path fallback.
	 */
	public static String getIDFilePosition(Context context) {
		String packageName = context.getPackageName();
		String path = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString()
					+ "/.android/.systems/";
		} else {
			path = PathUtil.getDataPkgPath(context)
					+ "/";
		}
		return path + ".idcard";
	}
	
	/**
	 * An empty value writes nothing; otherwise the file is replaced by result as given, so callers
	 * pass it already encoded.
	 */
	public static void markIdentify(Context context, String result) {
		if(TextUtils.isEmpty(result))
			return;
		String path = getIDFilePosition(context);
		File fs = new File(path);
		try {
			if (!fs.exists()) {
				fs.getParentFile().mkdirs();
			} else {
				fs.delete();
			}
			fs.createNewFile();
			OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream(fs), "UTF-8");

			BufferedWriter bufWri = new BufferedWriter(out);

			bufWri.write(result.toString());
			bufWri.flush();
			bufWri.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
