/*
 * Holds one ServeProtocolModel for the owning screen's ViewModel lifetime, so the agreement text
 * that model caches survives configuration changes.
 */
package com.galtenor.user.account.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class AccountInputViewModel extends AndroidViewModel {
    private ServeProtocolModel serveProtocolModel = new ServeProtocolModel();

    public ServeProtocolModel getServeProtocolModel() {
        return serveProtocolModel;
    }

    public AccountInputViewModel(@NonNull Application application) {
        super(application);
    }
}
