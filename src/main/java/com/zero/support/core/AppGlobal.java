/*
 * Holds process-wide state: the Application given to inject, a folder for file-backed preferences,
 * a connectivity observable and a single toast channel. Call inject first, because app,
 * preferenceDir and connectivityObservable stay null until it runs. Messages go through one
 * SingleLiveEvent that the static initializer observes forever. Preferences objects come from an
 * ObjectManager whose creator builds each one from its name.
 */
package com.zero.support.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.zero.support.core.app.ActivityInjector;
import com.zero.support.core.observable.ConnectivityObservable;
import com.zero.support.core.observable.SingleLiveEvent;
import com.zero.support.core.task.ObjectManager;
import com.zero.support.core.util.Preferences;

import java.io.File;

public class AppGlobal {
    private static final SingleLiveEvent<Object> message = new SingleLiveEvent<>();
    private static final ObjectManager<String, Preferences> preferences;

    static {
        // Registered once, when the class loads; it keeps the last toast so that a new message can
        // cancel it before showing its own.
        message.observeForever(new Observer<Object>() {
            private Toast toast;

            @Override
            public void onChanged(Object data) {
                if (toast != null) {
                    toast.cancel();
                }
                if (data != null) {
                    // Needs app, so this depends on inject having run.
                    toast = Toast.makeText(app, String.valueOf(data), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        preferences = new ObjectManager<>(new ObjectManager.Creator<String, Preferences>() {
            @Override
            public Preferences creator(String key) {
                // A name starting with a slash is used as an absolute path; any other name, e.g.
                // "user", becomes preferences/user under the app files folder.
                if (key.startsWith("/")) {
                    return new Preferences(new File(key));
                } else {
                    return new Preferences(new File(preferenceDir, key));
                }
            }
        });
    }

    private static Application app;
    private static ConnectivityObservable connectivityObservable;
    private static File preferenceDir;

    public static void inject(Application application) {
        // Injecting the same Application again returns early, so the injector and the connectivity
        // observable are set up once per instance.
        if (app == application) {
            return;
        }
        app = application;
        ActivityInjector.inject();
        preferenceDir = new File(application.getFilesDir(), "preferences");
        connectivityObservable = new ConnectivityObservable();
    }

    public static ConnectivityObservable connectivity() {
        return connectivityObservable;
    }

    public static Application currentApplication() {
        return app;
    }

    public static SharedPreferences sharedPreferences(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Preferences preferences(String name) {
        return preferences.opt(name);
    }

    public static File getPreferenceDir() {
        return preferenceDir;
    }

    public static void sendMessage(Object data) {
        // setValue must run on the main thread; postValue hands the value to the main thread from
        // any other thread.
        if (AppExecutor.isMainThread()) {
            message.setValue(data);
        } else {
            message.postValue(data);
        }
    }

    public static void cancelMessage() {
        // A null message cancels the current toast and shows nothing new.
        sendMessage(null);
    }
}
