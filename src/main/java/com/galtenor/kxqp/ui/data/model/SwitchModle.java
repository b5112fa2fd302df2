/*
 * ViewModel holding two observable booleans, a switch state and whether a download or update
 * exists; the getters return the mutable LiveData itself, so callers can set values.
 */
package com.galtenor.kxqp.ui.data.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class SwitchModle extends ViewModel {
    private MutableLiveData<Boolean> mSwitch = new MutableLiveData<>();

    private MutableLiveData<Boolean> existDownloadOrUpdate = new MutableLiveData<>();

    public MutableLiveData<Boolean> getExistDownloadOrUpdate() {
        return existDownloadOrUpdate;
    }

    public MutableLiveData<Boolean> getSwitch() {
        return mSwitch;
    }
}
