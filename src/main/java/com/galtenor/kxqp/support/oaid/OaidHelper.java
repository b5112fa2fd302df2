/*
 * Obtains the device OAID through the MSA identifier SDK and caches it for later reads. initOaid
 * loads the native library, then calls initCert so the SDK has a certificate before InitSdk runs.
 * The identifier arrives asynchronously in the listener, which stores it in the sp_config
 * preferences that getOaid reads. initCert tries a PEM cached in the oaid_file preferences, then
 * an asset file, then a server download, caching whichever one InitCert accepts. Success is
 * recorded in the singleton's certReady flag, so later calls skip the lookup.
 */
package com.galtenor.kxqp.support.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import retrofit2.Response;

import com.android.app.util.log.LogUtil;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.network.api.HttpApiFactory;
import com.galtenor.kxqp.network.result.ApiResult;
import com.galtenor.kxqp.support.oaid.bean.CertData;
import com.galtenor.user.account.util.UrlConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OaidHelper {

    /**
     * Set when InitCert accepts a PEM and never reset, so once true, the whole certificate lookup
     * is skipped for the rest of the process.
     */
    private boolean certReady;
    private static OaidHelper instance = new OaidHelper();

    /**
     * Returns 0 on every path, including a missing native library, so callers learn nothing from
     * the result; the SDK's retCode is only logged.
     */
    public static int initOaid(Context context, final OaidCallback callback) {
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }

        try {
            initCert(context);

            try {
                LogUtil.d("OaidUtil", "MdidSdkHelper.InitSdk: context=" + context + ", " + callback);
                int retCode = MdidSdkHelper.InitSdk(context, true, true, false, false, new IIdentifierListener() {
                    @Override
                    public void onSupport(IdSupplier idSupplier) {
                        String oaid = idSupplier.getOAID();
                        LogUtil.d("OaidUtil", "OnSupport: idSupplier=" + oaid);
                        // An empty OAID is not cached, so an earlier stored value survives, but
                        // the callback is still handed whatever the supplier returns.
                        if (!TextUtils.isEmpty(oaid)) {
                            SpUtils.getInstance(context, "sp_config").putString("sp_key_current_oaid", oaid);
                        }
                        if (callback != null) {
                            callback.onOaid(idSupplier.getOAID());
                        }
                    }
                });
                Log.d("OaidUtil", "initSdk=" + retCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Yields an empty string until a listener call has stored a non-empty OAID.
     */
    public static String getOaid(Context context) {
        String oaid = SpUtils.getInstance(context, "sp_config").getString("sp_key_current_oaid", "");
        LogUtil.d("OaidUtil", "getOaid oaid=" + oaid);
        return oaid;
    }
    private static void initCert(Context context) {
        String certPem = "";

        if (!instance.certReady) {
            SharedPreferences sp = context.getSharedPreferences("oaid_file", Context.MODE_PRIVATE);
            certPem = sp.getString("key_cert_pem", "");

            // A cached PEM that InitCert rejects skips the asset file and goes straight to the
            // server fallback.
            if (!TextUtils.isEmpty(certPem)) {
                instance.certReady = MdidSdkHelper.InitCert(context, certPem);
            } else {
                // 证书文件以包名命名，放在 assets 中
                String packageName = context.getPackageName() + "";
                String s = instance.loadPemFromAssets(context, packageName);
                if (!TextUtils.isEmpty(s)) {
                    certPem = s;
                    instance.certReady = MdidSdkHelper.InitCert(context, certPem);
                    if (instance.certReady) {
                        sp.edit().putString("key_cert_pem", certPem).apply();
                    }
                }
            }
            LogUtil.d("OaidUtil", instance.certReady + ", " + certPem);

            if (!instance.certReady) {
                String certPemFromServer = instance.fetchCertPemFromServer(context);
                LogUtil.d("OaidUtil", "certPemFromServer: " + certPemFromServer);
                // Skips the server PEM when it equals the one just rejected, or when it is empty
                // or null; for example, an empty cache plus a missing asset leaves certPem empty,
                // so any non-empty server PEM is tried.
                if (!TextUtils.equals(certPemFromServer, certPem)) {
                    if (!TextUtils.isEmpty(certPemFromServer)) {
                        instance.certReady = MdidSdkHelper.InitCert(context, certPemFromServer);
                        if (instance.certReady) {
                            sp.edit().putString("key_cert_pem", certPemFromServer).apply();
                        }
                    }
                }
            }

            if (!instance.certReady) {
                LogUtil.w("OaidUtil", "getDeviceIds: cert init failed");
            }
        }
    }

    /**
     * Each line gets a trailing newline, so the content always ends with one; an IOException, such
     * as a missing asset, yields an empty string.
     */
    public String loadPemFromAssets(Context context, String filename) {
        try (InputStream is = context.getAssets().open(filename);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            String content = stringBuilder.toString();
            Log.d("OaidUtil", "loadPemFromAssetFile: " + content);
            return content;
        }  catch (IOException e) {
            Log.e("OaidUtil", "loadPemFromAssetFile failed");
            return "";
        }
    }

    public String fetchCertPemFromServer(Context context) {
        String url = UrlConfig.apiBaseUrl;
        String str = "";
        try {
            // execute() runs synchronously, so initCert and initOaid block the calling thread for
            // the whole request.
            Response response = HttpApiFactory.INSTANCE.createService(
                    context, 30 * 1000, 30 * 1000, true, url).getOaidCertFromServer().execute();
            LogUtil.d("OaidUtil", "getCertPemFromServer response: " + response);
            if (!response.isSuccessful()) {
                Log.d("OaidUtil", "getCertPemFromServer onFailed: " + response.message());
                return str;
            }
            ApiResult data = (ApiResult) response.body();
            LogUtil.d("OaidUtil", "getCertPemFromServer response.body: " + data);
            // Only an API code of 1 counts as success; every failure path returns the empty
            // string, while a present CertData can still hand back a null cert.
            if (data == null || data.getCode() != 1) {
                return str;
            }
            Log.d("OaidUtil", "getCertPemFromServer onSuccess");
            CertData certInfo = (CertData) data.getData();
            if (certInfo == null) {
                return str;
            }
            return certInfo.cert;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }
}
