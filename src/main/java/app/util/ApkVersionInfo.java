package app.util;

import android.graphics.drawable.Drawable;

/** An installed app's or an APK file's package name, version code, label and icon (filled by AppInfoUtils). */
public class ApkVersionInfo {

    public String packageName;
    public long versionCode;
    public String appName;
    public Drawable icon;

    public ApkVersionInfo(String packageName) {
        this.packageName = packageName;
    }
}
