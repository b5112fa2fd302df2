/*
 * Holds the current parsed proxy configuration as a single shared instance. getInstance builds it
 * lazily from AES-encrypted text stored in shared preferences, and refreshConfig replaces it from
 * a new config string, then pings the servers of the previously saved region. switchOptimalProxy
 * asks ProxyDelayService for the best region, overlays the online state from status and saves that
 * region's VPN index. isRegionMapEmpty tells whether loadTarget has any regions. The static
 * synchronized methods and the synchronized block in getInstance all lock ProxyConfigHelper.class,
 * so they never run at the same time.
 */
package com.galtenor.kxqp.proxy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.service.ProxyDelayService;
import com.galtenor.kxqp.ui.data.model.ConfigChildBean;
import com.galtenor.kxqp.ui.data.model.ReginBean;
import com.galtenor.kxqp.ui.data.model.StatusBean;
import com.galtenor.kxqp.util.AES;
import com.galtenor.kxqp.util.ProxyConfigUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProxyConfigHelper {
    private static final String TAG = "ProxyConfigUtil";
    public volatile StatusBean status;//主要保存代理的在线状态
    /**
     * Fields are volatile because getPingStateByRegin reads them without holding the class lock.
     */
    public volatile ConfigChildBean loadTarget;
    public volatile ConfigChildBean ployTarget;
    public volatile int newss;
    public volatile List<ReginBean> registerTarget;

    /**
     * Volatile so that double-checked locking in getInstance never sees a half-built instance.
     */
    private volatile static ProxyConfigHelper instance = null;
    public static final int PROXY_STATE_NO_CONNECTED = -2;  //未连接
    public static final int PROXY_STATE_NO_NET = -3;  //网络断开
    public static final int PROXY_STATE_NO_NEED_CONNECTED = -1;  //没需要连接
    public static final int PROXY_STATE_FAILURE_CONNECTED = 0;  //配置解析异常
    public static final int PROXY_STATE_SUCCESS_CONNECTED = 1;  //配置解析成功
    public static final int PROXY_STATE_NO_ACCELERATE_NOW = 2;  //暂时不是加速中

    /**
     * If parserProxybean returns null, instance stays null, so each later call reads and parses
     * the stored preference again. An empty stored value is passed to the parser as null.
     */
    public static ProxyConfigHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ProxyConfigHelper.class) {
                if (instance == null) {
                    String config = SpUtils.getInstance(context, "sp_config").getString("sp_config", "");
                    if(!TextUtils.isEmpty(config)){
                        config = AES.decryptFromBase64(config, Decrypt.AESKey);
                    }else{
                        config = null;
                    }
                    instance = ProxyConfigUtil.parserProxybean(config, context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns PROXY_STATE_NO_NEED_CONNECTED without reading or changing instance.
     */
    public static int stopProxy(Context context) {
        return PROXY_STATE_NO_NEED_CONNECTED;
    }

    /**
     * Outcomes: with no instance, a new bean with state -2 (PROXY_STATE_NO_CONNECTED). With an
     * instance but no loadTarget or no optimal region, a new bean with state 0. Otherwise the
     * optimal bean, with its state replaced by status's entry for its region id when one exists,
     * and that region's VPN index saved.
     */
    public static synchronized ReginBean switchOptimalProxy(Context context, String pkg) {
        getInstance(context);
        ConfigChildBean loadTarget = null;
        StatusBean status = null;
        ReginBean defaultBean = new ReginBean();
        if(instance == null){
            Log.e(TAG, "state1-2");
            defaultBean.state = PROXY_STATE_NO_CONNECTED;
        } else {
            loadTarget = instance.loadTarget;
            status = instance.status;
        }
        ReginBean reginBean = null;
        if(loadTarget != null){//已经在线
            reginBean = ProxyDelayService.getOptimalReginBeanForGame(context, pkg);
            LogUtil.d(TAG,"最优线路配置:" + reginBean);
            if(null != reginBean){
                LogUtil.d(TAG,"id:" + reginBean.getReginId());
                if(reginBean != null && !TextUtils.isEmpty(reginBean.getReginId())
                        && status != null){//做二次状态过滤
                    Integer state = status.getByRegin(reginBean.getReginId());
                    if(state!=null){
                        reginBean.state = state.intValue();
                    }
                }
                // Runs even when the region id is empty; only the status overlay above is skipped
                // in that case.
                int vpnId = ProxyConfigUtil.getReginVpnIndexById(context,reginBean.getReginId());
                ProxyConfigUtil.saveReginVpnId(context, vpnId);
            }else{
                reginBean = defaultBean;
            }
        }else{//尚未连接过

            Log.e(TAG, "switchOptimalProxy: no optimal " + pkg);
            reginBean = defaultBean;
        }
        Log.e(TAG, "state4-0");
        // The identity check touches only the fallback bean, and only when an instance exists;
        // with no instance it keeps the -2 set above.
        if (reginBean == defaultBean && instance != null) {
            reginBean.state = PROXY_STATE_FAILURE_CONNECTED;
        }
        return reginBean;
    }

    /**
     * Returns true when instance, loadTarget or its region map is null, or when the map is empty.
     * It returns false only when the map has at least one entry.
     */
    public static synchronized boolean isRegionMapEmpty(Context context) {
        getInstance(context);
        ConfigChildBean loadTarget = null;
        boolean needConnect = true;
        if (instance == null) {
            needConnect = true;
        } else {
            loadTarget = instance.loadTarget;
        }
        if (loadTarget != null && loadTarget.getReginBeanMap() != null && loadTarget.getReginBeanMap().size() != 0) {
            needConnect = false;
        }
        return needConnect;
    }

    /**
     * 更新最优线路信息
     */
    private static synchronized void pingTimeDelay(final String optimal) {
        // Both targets are pinged with the same region key; either may be null, which ping
        // ignores.
        if(instance==null){
            return ;
        }
        ConfigChildBean loadTarget = instance.loadTarget;
        ConfigChildBean polTarget = instance.ployTarget;
        ping(loadTarget, optimal);
        ping(polTarget, optimal);
    }

    /**
     * Marks the region as pinged, then, only when it has two or more servers, measures each
     * server's delay and sorts the shared list in place by ascending delay. Example: delays 80, 30
     * and 50 become 30, 50, 80, so the first element has the lowest delay.
     */
    private static void ping(ConfigChildBean configChildBean, final String optimal) {
        if(configChildBean == null || TextUtils.isEmpty(optimal)){
            return;
        }
        List<ReginBean> reginBeanList = configChildBean.getByRegin(optimal);
        LogUtil.d(TAG,"ping: " + reginBeanList + "\t" + optimal);
        if(reginBeanList==null){
            return ;
        }

        // Set before the size check, so a region with one server also reports as pinged.
        configChildBean.putPingState(optimal, true);
        if(reginBeanList.size()<2){
            return;
        }
        for (int k = 0, size = reginBeanList.size(); k < size; k++) {
            ReginBean reginBean = reginBeanList.get(k);
            float time = TimeUtils.ping(reginBean.ip,2);
            reginBean.timeDelay = time;
        }
        // 按延时从低到高排序
        Collections.sort(reginBeanList, new Comparator<ReginBean>() {
            @Override
            public int compare(ReginBean reginBean, ReginBean t1) {
                // Float.compareTo puts NaN after every number, so a NaN delay sorts to the end.
                return Float.valueOf(reginBean.timeDelay).compareTo(Float.valueOf(t1.timeDelay));
            }
        });
        for (ReginBean reginBean : reginBeanList) {
            LogUtil.d(TAG,"ping reginBean: " + reginBean);
        }
    }


    /**
     * Reads instance without the lock. Both targets must be non-null, but only loadTarget's ping
     * state is consulted. A missing state gives false.
     */
    public static boolean getPingStateByRegin(String optimal) {

        ProxyConfigHelper conf = instance;
        if (conf == null) {
            return false;
        }
        ConfigChildBean loadTarget = conf.loadTarget;
        ConfigChildBean polTarget = conf.ployTarget;
        if (loadTarget == null || polTarget == null) {
            return false;
        }
        Boolean b = loadTarget.getPingState(optimal);
        if (b == null) {
            return false;
        }
        return b.booleanValue();
    }


    /**
     * An empty config returns 0 and leaves instance unchanged. Otherwise the string goes to the
     * parser as is, with none of the AES decryption that getInstance does first, and it replaces
     * instance even when parsing yields null.
     */
    public static synchronized int refreshConfig(Context context, String config) {
        if(TextUtils.isEmpty(config)){
            return 0;
        }
        LogUtil.d(TAG,"refreshConfig needConnect: "+" -----config: " + config);
        instance = ProxyConfigUtil.parserProxybean(config, context);
        if(instance!=null){
            // The previously saved region id is used as the key for pinging that region's servers.
            String prevopt = ProxyConfigUtil.getPreReginVpnId(context);
            if(instance!=null){
                pingTimeDelay(prevopt);
            }
        }
        // Result: 1 when parsing produced an instance, otherwise -2 (PROXY_STATE_NO_CONNECTED).
        int res = instance==null?PROXY_STATE_NO_CONNECTED:0;
        if(instance!=null){
            res = 1;
        }
        return res;
    }

    @Override
    public String toString() {
        // newss and registerTarget are not included.
        return "ProxyConfigHelper{" +
                "status=" + status +
                ", loadTarget=" + loadTarget +
                ", ployTarget=" + ployTarget +
                '}';
    }
}
