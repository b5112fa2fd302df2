/*
 * Gson model for the data part of the certificate response; cert holds the PEM text that
 * getCertPemFromServer returns.
 */
package com.galtenor.kxqp.support.oaid.bean;

import com.google.gson.annotations.SerializedName;

public class CertData {
    @SerializedName("cert")
    public String cert;
}
