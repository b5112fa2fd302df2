package com.galtenor.kxqp.support.oaid.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson binding for a response object carrying a PEM certificate string.
 */
public class CertInfo {
    @SerializedName("cert")
    public String cert;
}
