/*
 * Gson-mapped check outcome holding one ShowProxyInfoBean for each of the download, game, login
 * and special roles; a role missing from the JSON stays null, and toString prints all four.
 */
package com.galtenor.kxqp.ui.data.model;

import com.google.gson.annotations.SerializedName;

public class ProxyServerCheckResult {

    @SerializedName("download")
    public ShowProxyInfoBean downloadProxy;
    @SerializedName("game")
    public ShowProxyInfoBean gameProxy;
    @SerializedName("login")
    public ShowProxyInfoBean loginProxy;
    @SerializedName("special")
    public ShowProxyInfoBean specialProxy;

    @Override
    public String toString() {
        return "ProxyServerCheckResult{" +
                "gameProxy=" + gameProxy +
                ", specialProxy=" + specialProxy +
                ", loginProxy=" + loginProxy +
                ", downloadProxy=" + downloadProxy +
                '}';
    }
}
