/*
 * Wraps the app's own Resources together with a second Resources built over an archive ending in
 * "main.jar" that is found through the class loader of com.galtenor.kxqp.PlatSdk. The synchronized
 * init builds both once per process and keeps them, the context and the archive's package name in
 * static fields shared by every instance. On an instance, drawables and colours are resolved
 * locally when their id is a system id or has bit 0x40000000 set. Other ids get that bit set and
 * are looked up in the app's Resources, and getIdentifier falls back the same way.
 */
package com.galtenor.kxqp.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PlatformResources extends Resources {

    private static final String TAG = "PlatformResources";
    /**
     * The app's Resources; init sets it before trying the archive, so it stays set even when
     * building mainres fails.
     */
    private static Resources apkres;
    private static Resources mainres;
    private static boolean DEBUG = false;

    /**
     * Only init calls this; the package name is written into a static field, so getIdentifier on
     * every instance searches the package from the most recent construction.
     */
    private PlatformResources(String pkgName,  AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        this.mPkgName = pkgName;
    }

    /**
     * Resource name looked up on the class loader; the jar that holds each match is checked for
     * the main.jar suffix.
     */
    private static final String MAINJAR_TAG = "AndroidManifest.xml";

    private static String mPkgName;

    /**
     * Application context, refreshed on every init call even after the resources exist; the
     * overridden getters use it to reach the app's Resources.
     */
    private static Context mContext;

    /**
     * A null context changes nothing, and the first call that reaches here builds the resources.
     */
    private static synchronized void init(Context c) {
        if(c == null) return;
        mContext = c.getApplicationContext();
        if(mContext == null)
            mContext = c;
        // Once either field is set, later calls return here, so a failed archive load is never
        // retried.
        if(apkres != null || mainres != null)
            return;
        apkres = c.getApplicationContext().getResources();
        try {
            String platformClass = "com.galtenor.kxqp.PlatSdk";
            Class<?> cls = Class.forName(platformClass);
            ClassLoader cl = cls.getClassLoader();
            Enumeration<URL> urlsEnum = cl.getResources(MAINJAR_TAG);
            // Falls back to the single-resource lookup when getResources reports no matches.
            if(urlsEnum == null || !urlsEnum.hasMoreElements()) {
                URL url = cl.getResource(MAINJAR_TAG);
                if(url != null) {
                    ArrayList<URL> urlsList = new ArrayList<URL>();
                    urlsList.add(url);
                    urlsEnum = Collections.enumeration(urlsList);
                }
            }
            String mainjar = null;
            while(urlsEnum.hasMoreElements()) {
                URL url = urlsEnum.nextElement();
                if(url == null)
                    continue;
                try {
                    URLConnection conn = url.openConnection();
                    // Only jar: URLs cast here; any other URL, or any failure to open it, is
                    // skipped by the catch below.
                    JarURLConnection jarURLConnection = (JarURLConnection) conn;
                    JarEntry entry = jarURLConnection.getJarEntry();
                    JarFile jarfile = jarURLConnection.getJarFile();
                    String path = jarfile.getName();
                    if(path.endsWith("main.jar")) {
                        mainjar = path;
                        break;
                    }
                }catch(Exception e) {
                    continue;
                }
            }
            // Any exception from here on is printed by the outer catch, leaving mainres null while
            // apkres stays set.
            String pkgName = c.getPackageManager().getPackageArchiveInfo(mainjar, PackageManager.GET_ACTIVITIES).applicationInfo.packageName;
            AssetManager assetManager = AssetManager.class.newInstance();
            Class assetCls = assetManager.getClass();
            // AssetManager's constructor and addAssetPath are hidden from the public SDK, so both
            // are reached by reflection.
            assetCls.getMethod("addAssetPath", String.class).invoke(assetManager, mainjar);
            // Reuses the app's display metrics and configuration so both resource sets resolve for
            // the same density and locale.
            mainres = new PlatformResources(pkgName, assetManager, apkres.getDisplayMetrics(), apkres.getConfiguration());
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static Resources getMainResources(Context context) {
        init(context);
        if(apkres == null) {
            throw new RuntimeException("PlatformResources not inited1");
        }
        return apkres;
    }

    public static Resources getApkResources(Context context) {
        init(context);
        if(apkres == null) {
            throw new RuntimeException("PlatformResources not inited2");
        }
        return apkres;
    }
    
    /**
     * Example: 0x21020003 has 0x20000000 set, so it is not a system id, and bit 30 is clear, so it
     * is looked up in the app's Resources as 0x61020003.
     */
    @Override
    public Drawable getDrawable(int id) {
        if(isMain(id)) {
            return super.getDrawable(id);
        }
        id = calculateId(id);
        Resources res = getApkResources(mContext);
        return res.getDrawable(id);
    }
    
    /**
     * Searches this instance's assets under mPkgName, ignoring defPackage, and only then asks the
     * app's Resources; the mask clears the top two bits, so 0x7f020001 becomes 0x3f020001, and 0
     * stays 0.
     */
    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int ires = super.getIdentifier(name, defType, mPkgName);
        if(ires > 0) {
            return ires;
        }else{
            Resources res = getApkResources(mContext);
            ires = res.getIdentifier(name, defType, defPackage);
            ires = ires & 0x3fffffff;
            return ires;
        }
    }
    
    @Override
    public CharSequence getText(int resid) {
        return super.getText(resid);
    }

    /**
     * Routes ids the same way getDrawable does.
     */
    @Override
    public int getColor(int id) {
        if(isMain(id))
            return super.getColor(id);
        id = calculateId(id);
        Resources res = getApkResources(mContext);
        return res.getColor(id);
    }
    
    private boolean isMain(int id) {
        if(isSystemResource(id)) return true;
        return (((id & 0x40000000)) > 0);
    }
    
    private int calculateId(int oid) {
        return oid | 0x40000000;
    }
    
    /**
     * True only when bits 30, 29 and 28 are all clear, as for 0x01080000; 0x7f020001 has bit 30
     * set, so it is not a system id.
     */
    private boolean isSystemResource(int id) {
        if((0x40000000 & id) == 0)
            if((0x20000000 & id) == 0)
                if((0x10000000 & id) == 0)
                    return true;
        return false;
    }
}
