/*
 * Delays the setup of this file provider until the user has agreed to the privacy terms.
 * attachInfo passes the provider info to the base class only after consent, and always saves the
 * context and info in static fields. Each openFile call first runs realAttachInfo, which uses
 * those saved values to finish a skipped attach before the base class opens the file.
 */
package com.galtenor.kxqp.avds.baidu;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.info.DataInfo;

import java.io.FileNotFoundException;

public class BdFileProvider extends FileProvider{
    private boolean attachInfo = false;
    private static Context mContext;
    private static ProviderInfo mInfo;
    private static final String TAG = "BdFileProvider";

    /**
     * Synchronized so that two openFile calls at once attach at most once. If the base attach
     * throws, the flag stays false and the next openFile tries again.
     */
    private synchronized void realAttachInfo() {
        new StringBuilder().append("realAttachInfo: ").append(this.attachInfo);
        if (this.attachInfo) {
            return;
        }
        try {
            super.attachInfo(mContext, mInfo);
            this.attachInfo = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if(DataInfo.isAgreePrivacy()){
            super.attachInfo(context, info);
            this.attachInfo = true;
        }
        // Saved even when the attach already happened, so that realAttachInfo has values to use
        // after consent comes later.
        mContext = context;
        mInfo = info;

    }

    @Override
    public boolean onCreate() {
        return super.onCreate();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        new StringBuilder().append("openFile: ").append(uri);
        realAttachInfo();
        return super.openFile(uri, mode);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        new StringBuilder().append("openFile: ").append(uri);
        realAttachInfo();
        return super.openFile(uri, mode, signal);
    }

}
