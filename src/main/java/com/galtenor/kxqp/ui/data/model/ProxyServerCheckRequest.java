/*
 * Gson-mapped request that names a game package and up to four proxy endpoints to test: download,
 * game, special and login. Each ...ToCheck method reports whether its endpoint was supplied,
 * meaning the field is non-null. IpInfo carries an endpoint's ip, port, city and a flag that takes
 * VIP_PROXY or COMMON_PROXY.
 */
package com.galtenor.kxqp.ui.data.model;

import com.google.gson.annotations.SerializedName;

public class ProxyServerCheckRequest {

    @SerializedName("gamePkg")
    public String gamePkg;
    @SerializedName("downloadIpInfo")
    public IpInfo downloadIpInfo;
    @SerializedName("gameIpInfo")
    public IpInfo gameIpInfo;
    @SerializedName("specialIpInfo")
    public IpInfo specialIpInfo;
    @SerializedName("loginIpInfo")
    public IpInfo loginIpInfo;

    public boolean specialToCheck() {
        return specialIpInfo != null;
    }

    public boolean gameToCheck() {
        return gameIpInfo != null;
    }

    public boolean loginToCheck() {
        return loginIpInfo != null;
    }

    public boolean downloadToCheck() {
        return downloadIpInfo != null;
    }

    public static class IpInfo {
        /**
         * 0x1 vip
         * 0x2 common
         */
        public static final int VIP_PROXY = 0x1;
        public static final int COMMON_PROXY = 0x2;
        @SerializedName("ip")
        public String ip;
        @SerializedName("port")
        public String port;
        @SerializedName("city")
        public String city;
        @SerializedName("isVipInfo")
        public int isVipInfo;

        /**
         * The no-argument constructor lets Gson build instances while parsing.
         */
        public IpInfo() {
        }

        public IpInfo(String ip, String port, String city, int isVipInfo) {
            this.ip = ip;
            this.port = port;
            this.city = city;
            this.isVipInfo = isVipInfo;
        }

        @Override
        public String toString() {
            return "IpInfo{" +
                    "ip='" + ip + '\'' +
                    ", port='" + port + '\'' +
                    ", city='" + city + '\'' +
                    ", isVipInfo=" + isVipInfo +
                    '}';
        }
    }
}
