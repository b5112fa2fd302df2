/*
 * Plain holder of a user's profile: nickname, head icon, birthday, phone, sex, registration time.
 */
package com.galtenor.kxqp.ui.data.model;

public class UserInfo {
    public String nickname;
    public String headicon;
    public String birthday;
    public String phone;
    public int sex;
    public String regtime;

}
