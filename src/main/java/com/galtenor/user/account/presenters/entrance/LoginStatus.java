/*
 * Integer constants that name login outcomes: a successful login and an account that does not
 * exist.
 */
package com.galtenor.user.account.presenters.entrance;

public class LoginStatus {
    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 1;

    /**
     * 账号不存在
     */
    public static final int ACCOUNT_NOT_EXIST = 2;
}
