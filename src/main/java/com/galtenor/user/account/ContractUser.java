/*
 * Defines paired contracts between the account screens and their presenters. Each IPresenter
 * interface takes one user action: register, check an account before login, log in, set a
 * password, bind or unbind Wx, verify an account, or destroy it. The matching IView interface
 * receives the result as one callback per outcome, so a view handles each case in its own method
 * instead of decoding a status. Every presenter contract extends BasePresenter, so the base
 * activity and fragment classes can create any of them and call initData.
 */
package com.galtenor.user.account;

import com.galtenor.user.account.base.BasePresenter;

/**
 * User模块中以Presenter-View模式建立的各页面间通信接口
 */
public class ContractUser {

    public interface IViewRegister {
        /**
         * The rid passed on success is an int; failure carries a message, while onError carries no
         * details.
         */
        void onRegisterSuccess(int rid);
        void onRegisterFailed(String msg);
        void onError();
    }

    public interface IPresenterRegister extends BasePresenter {
        void register(String phoneNumber);
    }

    // 登录前判断账号状态
    public interface IViewTryLogin {
        /**
         * Results of checking an account before login: the account has a password, has none, is a
         * VIP account on a new device, or does not exist. The Wx callbacks pass the code back so
         * the view can continue with it, plus the nickname when the Wx account is not bound.
         */
        void onAccountHasPwd();
        void onAccountWithNoPwd();
        void onVipAccountNewDevice();
        void onAccountNotExist();
        void onError();
        void onWxLoginSuccess(String wxCode);
        void onWxNotBind(String wxCode, String wxNickName);
    }

    public interface IPresenterTryLogin extends BasePresenter {
        void tryLogin(String account);
        void tryWxLogin(String wxCode);
    }

    public interface IViewTryLoginFreePwd {
        void onAccountNotExist();
        void onPhoneCheckFailed();
        void onError();
        /**
         * Unlike IViewTryLogin, success here delivers the token directly, and a failed phone check
         * has its own callback.
         */
        void onLoginSuccess(String token);
        void onWxNotBind(String wxCode, String wxNickName);
        void onWxLoginSuccess(String wxCode);
    }

    public interface IPresenterTryLoginFreePwd extends BasePresenter {
        void tryLogin(String account);
        void tryWxLogin(String wxCode);
        /**
         * Same two checks as IPresenterTryLogin, plus an onDestroy hook.
         */
        void onDestroy();
    }

    //登陆
    public interface IViewLogin {
        void onLoginSuccess(String token);
        void onCredentialError();
        /**
         * An expired verify code is reported apart from a wrong credential.
         */
        void onVerifyCodeExpired();
        void onAccountNotExist();
        void onError();
    }

    public interface IPresenterLogin extends BasePresenter {
        void login(String path, long timeGap);
    }

    //设置密码
    public interface IViewSetPassword {
        void onSetSuccess();
        void onSetFailed();
        void onPhoneUnbind();
        void onError();
    }

    public interface IPresenterSetPassword extends BasePresenter {
        void setPassword(String password);
    }

    //手机号绑定微信
    public interface IViewBindWx {
        /**
         * The openId reported on success is the value tryUnbindWx takes later.
         */
        void onBindSuccess(String openId);
        void onError(String errMsg);
        void onUnbindSuccess();
    }

    public interface IPresenterBindWx extends BasePresenter {
        void tryBindWx(String code);
        void tryUnbindWx(String openId);
    }

    //微信更换绑定的手机号
    public interface IViewVerifyAccount {
        void onLoginSuccess(String token);
        void onWxHasBound();
        void onError(String errMsg);
    }

    public interface IPresenterVerifyAccount extends BasePresenter {
        void tryWxLogin(String code);
    }

    //注销
    public interface IViewDestroyAccount {
        void onDestroySuccess();
        /**
         * Errors here come as an int code, not as a message.
         */
        void onError(int code);
    }

    public interface IPresenterDestroyAccount extends BasePresenter {
        void destroy(String verifyCode);
    }

    //登录页生命周期
    public interface IPresenterActivityLogin extends BasePresenter {
        /**
         * Adds only onDestroy to BasePresenter.
         */
        void onDestroy();
    }
}
