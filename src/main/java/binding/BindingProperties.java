package binding;

/** The binding ids that the account models notify: those of app.callback2.BR. */
public class BindingProperties {
    public static final int account = app.callback2.BR.account;
    public static final int empty = app.callback2.BR.empty;
}
