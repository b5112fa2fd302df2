/*
 * Builds a Resources object over the assets of a jar whose name ends in main.jar, found through
 * the class loader of a class loaded by name, and routes id lookups between that jar and the host
 * application's resources. initPlatformResources must first run with a non-null context: it
 * records the application context and host resources in static fields, then creates the instance
 * stored in pluginResources. The overridden getters read high bits of an id to decide whether to
 * resolve it locally or ask the host. getIdentifier converts host ids into the form those getters
 * send back to the host.
 */
package app.plugin.resources;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;

public class PluginResources extends Resources {

    /**
     * Static, so the most recently constructed instance sets the package that getIdentifier
     * searches for all instances.
     */
    public static String packageName = null;
    /** 内部加载资源用的Resources **/
    public static Resources pluginResources;
    /** 外部访问资源用的Resources **/
    public static Resources hostResources;
    /** context **/
    public static Context appContext = null;

    public PluginResources(String packageName, AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        PluginResources.packageName = packageName;
    }

    public final int toPluginId(int id) {
        // Sets bit 0x40000000; getIdentifier clears it with 0x3fffffff, so this restores host ids.
        return (id | 0x40000000);
    }

    public final boolean isPluginId(int id) {
        // Ids with none of the three top flag bits also count as local, so only ids carrying
        // 0x20000000 or 0x10000000 but not 0x40000000 go to the host.
        if(isHostId(id)) return true;
        return (id & 0x40000000) > 0;
    }

    public final boolean isHostId(int id) {
        return (id & 0x40000000) == 0
                && (id & 0x20000000) == 0
                && (id & 0x10000000) == 0;
    }

    public int getColor(int id) throws NotFoundException {
        if(isPluginId(id)) return super.getColor(id);
        // Example: host id 0x7f010005 comes back from getIdentifier as 0x3f010005, which has bit
        // 0x20000000 but not 0x40000000, so it is sent here and restored to 0x7f010005.
        return getHostResources(appContext).getColor(toPluginId(id));
    }

    public Drawable getDrawable(int id) {
        if(isPluginId(id)) return super.getDrawable(id);
        return getHostResources(appContext).getDrawable(toPluginId(id));
    }

    public int getIdentifier(String name, String type, String defPackage) {
        //先取出PlatSdk中的id
        int id = super.getIdentifier(name, type, packageName);
        //大于0就找到了，小于0时配置的插件字段找不到
        if(id > 0) return id;

        //通过context去找到原包中的字段id
        id = getHostResources(appContext).getIdentifier(name, type, defPackage);
        // Clearing the top two bits marks the id for host routing by getColor and getDrawable; a
        // host lookup that returns 0 stays 0.
        return id & 0x3fffffff;
    }

    public CharSequence getText(int id) throws NotFoundException {
        return super.getText(id);
    }

    /**
     * 获取原包的Resources，不能保证PluginResources已初始化
     *
     * @return hostResources
     */
    public static Resources getHostResources(Context context) {
        // Throws only if no call so far has received a non-null context; getHostResourcesFallback
        // behaves the same apart from its message.
        initPlatformResources(context);
        if (hostResources != null) {
            return hostResources;
        } else {
            throw new RuntimeException("PlatformResources not inited2");
        }
    }

    /**
     * 获取原包的Resources，不能保证PluginResources已初始化
     *
     * @return hostResources
     */
    public static Resources getHostResourcesFallback(Context context) {
        initPlatformResources(context);
        if (hostResources != null) {
            return hostResources;
        } else {
            throw new RuntimeException("PlatformResources not inited1");
        }
    }

    public static synchronized void initPlatformResources(Context context) {
        if (context == null)
            return;
        // appContext is refreshed on every call with a non-null context, even after
        // initialisation.
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // hostResources is set before the jar search, so a failed search is not retried on later
        // calls and pluginResources stays null.
        if (hostResources != null) {
            return;
        }
        if (pluginResources != null) { //已初始化
            return;
        }
        hostResources = appContext.getResources();
        try {
            Class<?> clazz = Class.forName("com.galtenor.kxqp.PlatSdk");
            ClassLoader loader = clazz.getClassLoader();
            Enumeration<URL> urls = null;
            String apkJar = null;
            // Collects every AndroidManifest.xml visible to that loader, falling back to a single
            // lookup when the enumeration is empty.
            urls = loader.getResources("AndroidManifest.xml");
            if (urls == null || urls.hasMoreElements() == false) {
                URL url = loader.getResource("AndroidManifest.xml");
                if (url != null) {
                    List<URL> list = new ArrayList<URL>();
                    list.add(url);
                    urls = Collections.enumeration(list);
                }
            }
            // 查找以main.jar结尾的插件包路径
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url == null)
                    continue;
                try {
                    // URLs that are not jar entries fail the cast or the connection and are
                    // skipped; the first jar whose name ends with main.jar is chosen.
                    JarURLConnection juc = (JarURLConnection) url.openConnection();
                    juc.getJarEntry();
                    JarFile jf = juc.getJarFile();
                    String path = jf.getName();
                    if (path.endsWith("main.jar") == false) {
                        continue;
                    }
                    apkJar = path;
                    break;
                } catch (Exception e) {
                    continue;
                }
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(apkJar, PackageManager.GET_ACTIVITIES);
            String name = pi.applicationInfo.packageName;
            // A fresh AssetManager gets the jar added through the reflective addAssetPath call,
            // and the new instance shares the host's display metrics and configuration.
            AssetManager am = AssetManager.class.newInstance();
            Method method = am.getClass().getMethod("addAssetPath", String.class);
            method.invoke(am, apkJar);
            PluginResources pr = new PluginResources(name, am, hostResources.getDisplayMetrics(),
                    hostResources.getConfiguration());
            pluginResources = pr;
            return;
        } catch (Exception e) {
            // Any failure in the search or setup leaves pluginResources null.
            e.printStackTrace();
        }
    }
}
