/*
 * Uses LoginPresenter unchanged, passing its context and listener straight to the base
 * constructor.
 */
package login.presenter;

import android.content.Context;

import app.callback2.TaskListener;

public class LoginPresenterPlain extends LoginPresenter{
    public LoginPresenterPlain(Context context, TaskListener view) {
        super(context, view);
    }
}
