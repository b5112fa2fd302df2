package com.galtenor.user.account;

/** The account module's binding ids: those of app.callback2.BR. */
public class BR {
    public static final int _all = app.callback2.BR._all;
    public static final int account = app.callback2.BR.account;
    public static final int bindingAccount = app.callback2.BR.bindingAccount;
    public static final int bindingListener = app.callback2.BR.bindingListener;
    public static final int bindingPassword = app.callback2.BR.bindingPassword;
    public static final int empty = app.callback2.BR.empty;
    public static final int handler = app.callback2.BR.handler;
    public static final int loginHandler = app.callback2.BR.loginHandler;
    public static final int registerHandler = app.callback2.BR.registerHandler;
    public static final int viewModel = app.callback2.BR.viewModel;
}
