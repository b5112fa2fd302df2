/*
 * Observable password text, initially empty, and a show flag, initially false, which
 * PasswordInput's handler clears and toggles.
 */
package com.galtenor.user.account.data;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

public class BindingPassword extends BaseObservable {
    public ObservableField<String> password = new ObservableField<>("");
    public ObservableBoolean isShow = new ObservableBoolean(false);
}
