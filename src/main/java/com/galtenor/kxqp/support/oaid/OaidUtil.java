/*
 * Obtains the device OAID through MdidSdkHelper and caches it in the "sp_config" preferences under
 * "sp_key_current_oaid", where getOaid reads it. initSdk loads the native library, runs initCert,
 * and then starts the SDK with a listener that receives the identifier asynchronously. initCert
 * tries three certificate PEM sources in turn: the one cached in the "oaid_file" preferences, then
 * an asset named after the package, then a blocking server request. It caches whichever PEM
 * InitCert accepts. The certReady flag on the shared instance turns later initCert calls into
 * no-ops once a PEM has been accepted.
 */
package com.galtenor.kxqp.support.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.network.api.HttpApiManager;
import com.galtenor.kxqp.network.result.ApiResult;
import com.galtenor.kxqp.support.oaid.bean.CertData;

import account.dialog.ApiConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit2.Response;
import log.Logger;

public class OaidUtil {

    /**
     * Created eagerly; the static methods keep their only state, certReady, on this single object.
     */
    public static OaidUtil instance = new OaidUtil();
    /**
     * Set to true only by a successful MdidSdkHelper.InitCert call. Every assignment sits inside a
     * !certReady branch, so once it is true it stays true.
     */
    public boolean certReady;

    public static String getOaid(Context context) {
        // Returns "" until the listener in initSdk has stored a non-empty OAID, so a call made
        // before that asynchronous result arrives gets an empty string.
        String oaid = SpUtils.getInstance(context, "sp_config").getString("sp_key_current_oaid", "");
        Logger.d("OaidUtil", "getOaid oaid=" + oaid);
        return oaid;
    }

    /**
     * Always returns 0. Failures are only printed, and callers learn the OAID only through the
     * callback or a later getOaid.
     */
    public static int initSdk(Context context, OaidCallback callback) {
        try {
            // The outer catch is Throwable because a failed library load throws an Error, not an
            // Exception. In that case both initCert and InitSdk are skipped.
            System.loadLibrary("msaoaidsec");
            initCert(context);
            try {
                Logger.d("OaidUtil", "MdidSdkHelper.InitSdk: context=" + context + ", " + callback);
                MdidSdkHelper.InitSdk(context, true, true, false, false, new IIdentifierListener() {
                    @Override
                    public void onSupport(IdSupplier idSupplier) {
                        //返回oaid，异步，支持的设备在这里接收到oaid结果
                        String oaid = idSupplier.getOAID();
                        Logger.d("OaidUtil", "OnSupport: idSupplier=" + oaid);
                        // An empty result does not overwrite an OAID cached earlier.
                        if (!TextUtils.isEmpty(oaid)) {
                            //oaid已异步获取到，缓存到本地
                            SpUtils.getInstance(context, "sp_config").putString("sp_key_current_oaid", oaid);
                        }
                        if (callback != null) {
                            // The callback receives the raw value from a second getOAID call, even
                            // when it is empty or null.
                            callback.onOaid(idSupplier.getOAID());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void initCert(Context context) {
        // Once a certificate is accepted, every later call does nothing.
        if (!instance.certReady) {
            SharedPreferences preferences = context.getSharedPreferences("oaid_file", Context.MODE_PRIVATE);
            String savedPemStr = preferences.getString("key_cert_pem", "");
            if (!TextUtils.isEmpty(savedPemStr)) {
                // If the cached PEM is rejected, the asset step is skipped and the code goes
                // straight to the server step, which compares against this same cached string.
                instance.certReady = MdidSdkHelper.InitCert(context, savedPemStr);
            } else {
                //saved certPem is empty, load from asset file or from server
                //load cert from asset file firstly
                String assetFileName = context.getPackageName() + ".cert.pem";
                String certPem = instance.loadPemFromAssets(context, assetFileName);
                if (!TextUtils.isEmpty(certPem)) {
                    instance.certReady = MdidSdkHelper.InitCert(context, certPem);
                    if (instance.certReady) {
                        //cache cert pem info
                        preferences.edit().putString("key_cert_pem", certPem).apply();
                    }
                    // Recorded even when InitCert rejected the asset PEM, so the server step below
                    // does not retry an identical PEM.
                    savedPemStr = certPem;
                }
            }
            Logger.d("OaidUtil", "1iniCert: " + instance.certReady + ", " + savedPemStr);
            //make sure cert is initialized successfully
            if (!instance.certReady) {
                //cert is not ready , initCert from server
                String certPemFromServer = instance.getCertPemFromServer(context);
                Logger.d("OaidUtil", "certPemFromServer: " + certPemFromServer);
                // Skipped when the server PEM is empty, or equal to the PEM already tried from the
                // cache or the asset.
                if (!TextUtils.equals(certPemFromServer, savedPemStr)
                        && !TextUtils.isEmpty(certPemFromServer)) {
                    instance.certReady = MdidSdkHelper.InitCert(context, certPemFromServer);
                    if (instance.certReady) {
                        //cache cert pem info
                        preferences.edit().putString("key_cert_pem",
                                certPemFromServer).apply();
                    }
                }
            }
            if (!instance.certReady) {
                Logger.w("OaidUtil", "getDeviceIds: cert init failed");
            }
        }
    }

    /**
     * Returns data.cert only for an HTTP success with a non-null body whose code is 1 and whose
     * data is non-null. Every other outcome, including an exception, returns "".
     */
    public String getCertPemFromServer(Context context) {
        String apiBaseUrl = ApiConfig.apiBaseUrl;
        try {
            Response<ApiResult<CertData>> oaidCertResponse = HttpApiManager.INSTANCE.getHttpApi(context, 30000L, 30000L, true, apiBaseUrl).getOaidCertFromServer().execute();
            Logger.d("OaidUtil", "getCertPemFromServer response: " + oaidCertResponse);
            if (oaidCertResponse.isSuccessful()) {
                ApiResult<CertData> apiResult = oaidCertResponse.body();
                Logger.d("OaidUtil", "getCertPemFromServer response.body: " + apiResult);
                if (apiResult != null && apiResult.getCode() == 1) {
                    CertData data = apiResult.getData();
                    if (data != null) {
                        return data.cert;
                    }
                }
            } else {
                oaidCertResponse.message();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Re-joins the asset's lines with '\n', so the result always ends in a newline: lines "A" and
     * "B" give "A\nB\n", and CRLF endings become LF. Returns "" if the asset cannot be opened or
     * read.
     */
    public String loadPemFromAssets(Context context, String assetFileName) {
        try (InputStream is = context.getAssets().open(assetFileName);
             BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder buf = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                buf.append(line).append('\n');
            }
            return buf.toString();
        } catch (IOException e) {
            //maybe resulted by FileNotFoundException
            Log.e("OaidUtil", "loadPemFromAssetFile failed");
        }
        return "";
    }
}
