package com.galtenor.kxqp.ui.data.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t_2;

/**
 * Each getter returns the same instance for the model's lifetime, so all observers share it.
 */
public class SwitchModle extends ViewModel {
    private t_2<Boolean> mSwitch = new t_2<>();

    private t_2<Boolean> existDownloadOrUpdate = new t_2<>();

    public t_2<Boolean> getExistDownloadOrUpdate() {
        return existDownloadOrUpdate;
    }

    public t_2<Boolean> getSwitch() {
        return mSwitch;
    }
}
