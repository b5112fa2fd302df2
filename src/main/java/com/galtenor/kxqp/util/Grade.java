package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Grade{

    private static final String QIKU360_STORE = "com.qihoo.appstore";//360应用商店包名
    private static final String VIVO_STORE = "com.bbk.appstore";//vivo应用商店包名
    private static final String OPPO_STORE = "com.oppo.market";//oppo应用商店包名
    private static final String MEIZU_STORE = "com.meizu.mstore";//魅族应用商店包名

    /**
     * Package-private, so other classes in this package can read these store package names.
     */
    static final String HUAWEI_STORE = "com.huawei.appmarket";//华为应用商店包名
    static final String XIAOMI_STORE = "com.xiaomi.market";//小米应用商店包名
    static final String LENOVO_STORE = "com.lenovo.leos.appstore";

    public static void startGrade(Context context,String packageName){
        try{
            gradeInStore(context,packageName);
        }catch (Exception e){
            gradeInBrower(context,packageName);
            e.printStackTrace();
        }
    }

    private static void gradeInStore(Context context,String packageName){
        Uri uri = Uri.parse("market://details?id="+packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // NEW_TASK lets this start an activity from a non-Activity context such as an application
        // or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void gradeInBrower(Context context,String packageName){
        Uri uri = Uri.parse("https://www.ourplay.net/");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
