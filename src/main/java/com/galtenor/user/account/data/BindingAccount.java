/*
 * Serves as an observable data-binding model for an account string with a derived empty flag and a
 * LiveData agreement flag that starts at false. setAccount keeps empty in step with the string and
 * notifies both bound properties.
 */
package com.galtenor.user.account.data;

import android.text.TextUtils;

import androidx.databinding.BaseObservable;
import androidx.lifecycle.MutableLiveData;

import binding.BindingProperties;

/**
 * 账号管理相关的数据类，当前使用用户名和手机号
 */
public class BindingAccount extends BaseObservable {
    /**
     * 用户名或者手机号码
     */
    private String account;
    //是否同意协议
    private MutableLiveData<Boolean> hasAgress;
    /**
     * 用于区分显示内容
     */
    private boolean empty;


    public BindingAccount(String account) {
        this.account = account;
        hasAgress = new MutableLiveData<>();
        hasAgress.setValue(false);
        empty = TextUtils.isEmpty(account);

    }

    public String getAccount() {
        return account;
    }

    public MutableLiveData<Boolean> getHasAgress() {
        return hasAgress;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Recomputes empty from the current account and re-notifies both properties, which refreshes
     * bound views without changing the value.
     */
    public void notifyEmpty() {
        empty = TextUtils.isEmpty(account);
        notifyPropertyChanged(BindingProperties.account);
        notifyPropertyChanged(BindingProperties.empty);
    }

    public void setAccount(String account) {
        this.account = account;
        empty = TextUtils.isEmpty(account);
        notifyPropertyChanged(BindingProperties.account);
        notifyPropertyChanged(BindingProperties.empty);
    }

    /**
     * Sends no notification and can leave empty out of step with account until the next setAccount
     * or notifyEmpty call.
     */
    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
