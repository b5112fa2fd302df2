/*
 * Holds a verification result in public fields: a verified flag, an int adult flag, a real name
 * and an ID number, with toString listing all four.
 */
package com.galtenor.user.account.data;

/**
 * 成人认证信息
 */
public class AdultInfo {
    //是否认证过
    public boolean isVerified;
    //是否成年
    public int isAdult;

    //真实名字
    public String realUsername;
    //身份证号
    public String idNumber;


    @Override
    public String toString() {
        return "AdultInfo{" +
                "isVerified=" + isVerified +
                ", isAdult=" + isAdult +
                "realUsername=" + realUsername +
                ", idNumber=" + idNumber +
                '}';
    }


}
