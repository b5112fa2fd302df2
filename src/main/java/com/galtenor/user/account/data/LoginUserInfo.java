/*
 * Holds a logged-in user's profile, account flags and tokens in public fields with no behavior, so
 * each value is only what the code that fills it puts there.
 */
package com.galtenor.user.account.data;

/**
 * Desc 登录用户数据
 */
public class LoginUserInfo {
    public int age;
    public String birthday;
    public String current;
    public long curtime;
    public long endTime;
    public int firstPay;
    public int flag;
    public String headIconUrl;
    public boolean isVerified;
    public int isset_pwd;
    public int preVipBind;
    public int rid;


    public String nickname;
    public int vip;
    public int sex;

    public String phoneNum;

    public String deviceToken;

    public long veriStr;
    public String open_id;
    public String wx_nickname;
}
