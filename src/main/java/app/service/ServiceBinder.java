/*
 * Provides a lazily created singleton whose bind methods refuse to bind a service when its
 * explicit target package is reported blocked by PackageChecker. Otherwise they delegate to
 * Context.bindService. bindService passes the context's class name as the invoker name to
 * bindServiceSafely. The four list fields all refer to the same immutable empty list.
 */
package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Collections;
import java.util.List;

import checker.PackageChecker;

public final class ServiceBinder {
    /**
     * The field is volatile so a thread passing the unsynchronized null check sees a fully
     * constructed instance.
     */
    public static volatile ServiceBinder instance = null;
    public static final Object lock = new Object();
    public final List<String> allowedPackages = Collections.emptyList();
    public final List<String> blockedPackages = allowedPackages;
    public final List<String> trustedPackages = blockedPackages;
    public final List<String> exemptPackages = trustedPackages;
    public static ServiceBinder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new ServiceBinder();
                }
            }
        }
        return instance;
    }


    /**
     * 绑定服务，以 context 的类名作为调用者类名
     *
     * @param context
     * @param service
     * @param conn
     * @param flag
     * @return 是否成功
     */
    public final boolean bindService(Context context, Intent service, ServiceConnection conn, int flag) {
        return bindServiceSafely(context, context.getClass().getName(), service, conn, flag);
    }

    /**
     * 安全的绑定service
     *
     * @param context          上下文对象
     * @param invokerClassName 服务调用者类名
     * @param service          要绑定的Service
     * @param conn             连接代理
     * @param flag             标记
     * @return 是否成功
     */
    public final boolean bindServiceSafely(Context context, String invokerClassName, Intent service, ServiceConnection conn, int flag) {
        // 目标包被拦截时不绑定
        ComponentName componentName = service.getComponent();
        // An implicit intent has no component, so it skips the block check and goes straight to
        // bindService.
        if (componentName != null) {
            boolean flagWhetherNeedToBlock = PackageChecker.isBlocked(context, componentName.getPackageName());
            if (flagWhetherNeedToBlock) {
                // Returning false for a blocked package matches what bindService reports on
                // failure, so callers handle both cases the same way.
                return false;
            }
        }
        return context.bindService(service, conn, flag);
    }
}
