package app.callback2;

/**
 * Ids of the bindable properties and variables of the data-binding layouts (0 is every property).
 * com.galtenor.user.account.BR and binding.BindingProperties hold the same ids, so that a model
 * notifying through one reaches the bindings that read another. BindingAccount notifies its text
 * as "account"; the bindings here read it as accountName or accountText: one id.
 */
public class BR {
    public static final int _all = 0;
    public static final int account = 1;
    public static final int accountName = account;
    public static final int accountText = account;
    public static final int agreement = 4;
    public static final int bindingAccount = 5;
    public static final int bindingListener = 6;
    public static final int bindingPassword = 7;
    public static final int empty = 8;
    public static final int handler = 9;
    public static final int listener = 10;
    public static final int loginHandler = 11;
    public static final int password = 12;
    public static final int passwordHandler = 13;
    public static final int phoneNum = 14;
    public static final int presenter = 15;
    public static final int registerHandler = 16;
    public static final int verifyHandler = 17;
    public static final int viewModel = 18;
    public static final int vipListener = 19;
}
