/*
 * Passes statistics uploads on to an object obtained through reflection. getInstance loads the
 * named class through pa.ReflectUtil, gets a target object from it and stores that object in the
 * static field instance, which all callers share. The upload methods then invoke methods by name
 * on that stored object. getInstance must therefore be called before any upload method.
 */
package app.stats2;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import app.stats.BaseBean;
import oa.Logger;

public class StatUploader {

    public StatUploader() {
    }

    public static class InstanceHolder {
        public static final StatUploader INSTANCE = new StatUploader();
    }

    public static Object instance;
    public static String className;

    /**
     * The target is looked up again only when className differs from the last one; the returned
     * StatUploader is always the same holder singleton, whatever class is requested.
     */
    public static StatUploader getInstance(Context context, String className) {
        if (pa.ReflectUtil.classLoader == null) {
            pa.ReflectUtil.classLoader = context.getApplicationContext().getClassLoader();
        }

        if (instance == null || !TextUtils.equals(StatUploader.className, className)) {
            StatUploader.className = className;
            instance = pa.ReflectUtil.invokeStaticMethod(Context.class, context,
                    "getInstance",
                    pa.ReflectUtil.loadClass(className)
            );
            // A failed lookup is only logged, and instance stays null for the upload calls that
            // follow.
            if (instance == null) {

                Logger.fatal(context.getPackageName(), "StatistUseByReflect getInstance: null " + className);

            }
        }

        return InstanceHolder.INSTANCE;
    }

    public void uploadBean(ContentValues values, boolean cacheNow) {
        pa.ReflectUtil.invokeMethod(
                new Class[]{ContentValues.class, boolean.class},
                new Object[]{values, cacheNow},
                "uploadBean", instance);
    }

    public void uploadRecord(BaseBean bean) {
        // A record is converted to ContentValues and always sent with cacheNow set to true.
        uploadBean(bean.toContentValues(), true);
    }

    public void uploadBasicInfo(String channel, String carrier, int packageVer, boolean isOverseaVer,
                                String abVersionTag, boolean isJustRecord) {
        // The parameter types must match the target method's signature exactly and in order,
        // including the primitive int and boolean types.
        pa.ReflectUtil.invokeMethod(new Class[]{String.class, String.class, int.class, boolean.class, String.class, boolean.class},
                new Object[]{channel, carrier, packageVer, isOverseaVer, abVersionTag, isJustRecord}, "upLoadBasicInfoStaticData", instance);
    }
}
