/*
 * Stand-in for the MSA device-identifier library (a device service, whose native part can't be
 * had here). The device's advertising id (OAID) is a random id that this stand-in makes once and
 * keeps in its own preferences, as a device keeps it until the user resets it. Like the library,
 * it answers only after a certificate has been given (InitCert takes a PEM X.509 certificate).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.UUID;

public final class MdidSdkHelper {
    /** The result codes the library gives. */
    public static final int INIT_INFO_RESULT_OK = 0;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static boolean certReady;

    private MdidSdkHelper() {
    }

    /** Accepts the certificate when it is a PEM X.509 certificate. */
    public static boolean InitCert(Context context, String certPem) {
        try {
            CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(certPem.getBytes(StandardCharsets.US_ASCII)));
            certReady = true;
        } catch (Exception e) {
            certReady = false;
        }
        return certReady;
    }

    /** Hands the device's OAID to the listener, once a certificate was accepted. */
    public static int InitSdk(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID,
            boolean isDebug, IIdentifierListener listener) {
        if (!certReady) {
            return INIT_ERROR_CERT_ERROR;
        }
        SharedPreferences device = context.getApplicationContext().getSharedPreferences("msa_device_ids", Context.MODE_PRIVATE);
        String oaid = device.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            device.edit().putString("oaid", oaid).apply();
        }
        String id = isGetOAID ? oaid : "";
        listener.onSupport(() -> id);
        return INIT_INFO_RESULT_OK;
    }
}
