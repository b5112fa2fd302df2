package com.galtenor.compontent.action;

import android.content.Context;
import android.content.Intent;

/**
 * service的action
 */
public abstract class ServiceAction {
    /**
     * 当服务第一次创建，会首先调用onCreate()方法，以便执行一次性的初始化操作。如果服务已经运行，此函数不会被调用。
     */
   public abstract void onCreate(Context context);

    /**
     * 当服务的方法startService()被调用就会执行此函数，方法startService()可以传送一个intent参数，服务可以根据这个intent参数进行相应的操作。如果服务在代码中需要的时候，可被多次调用。
     */
   public abstract boolean onStartCommand(Intent intent, String packageName, int callingPid);

    /**
     * 在服务开始后进行的一次性操作
     */
   public abstract void onStartCommandInit();
    /**
     * 当服务不再使用，并且将销毁时系统调用此函数。业务应该实现此函数来清理所有的资源，如线程和注册的听众等。这是service接收到的最后调用。
     */
   public abstract void onDestroy();
}
