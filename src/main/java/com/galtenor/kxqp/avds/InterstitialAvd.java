package com.galtenor.kxqp.avds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class InterstitialAvd extends BaseAvd {

    public Context context;
    public AvdParallelCallBack callBack;
    public AvdsFactory rootFactory;
    public final String TAG = "InterstitialAvd";
    protected boolean mNeedShowAd;
    protected boolean mRenderSuccess;//是否渲染成功
    protected Activity activity;
    /**
     * A click on the ad counts as a hot (high-value) click.
     */
    protected boolean mShowHot;
    /**
     * The close control works only mValidAfterTime ms after the show; until then isCloseValid is
     * false.
     */
    protected long mValidAfterTime;
    protected boolean isCloseValid = true;
    private Map<String, Object> infoMap = new HashMap<>();

    public InterstitialAvd(AvdsFactory avdsFactory) {
        // setRootFactory copies the factory's base data at construction. A null factory leaves the
        // defaults in place.
        setRootFactory(avdsFactory);
    }

    public void setRootFactory(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        cloneBaseData(rootFactory);
    }

    public void setCallBack(AvdParallelCallBack callBack) {
        this.callBack = callBack;
    }

    public abstract void setPlaceId(int placeId);

    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup root, Map<String, Object> params) {}

    public void onApiLoadSuccess(Context context, JSONObject params, AvdParallelCallBack callBack, ViewGroup root, Map<String, Object> rootParams) {}

    /**
     * An ad shown as its own window shows over the activity it was loaded for.
     */
    public void showAd(ViewGroup root) {
        if (context instanceof Activity) {
            showAd2((Activity) context);
        }
    }

    /**
     * Shows the ad over the given activity; only ads shown as their own window use it.
     */
    public void showAd2(Activity activity) {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Renders a loaded ad for the activity that will show it.
     */
    public void renderAd(Activity activity) {
    }

    public void onPause() {}

    public void onResume() {}

    /**
     *
     * @return 关闭成功,true,关闭失败,false
     */
    public boolean closeAd() {
        return false;
    }

    /**
     * @return 关闭了dialog,true,否则,false
     */
    public boolean dialogClose(Context context, Dialog dialog) {
        // The dialog is dismissed only for a live Activity. Dismissing a dialog whose window is
        // already gone can throw. Any exception is caught, and the method then returns false.
        boolean hasclose = false;
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (dialog != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                    hasclose = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasclose;
    }

    /**
     * 设置参数的状态
     */
    public void setSubCon(Context context,int subCon){}

    /**
     * 查询设置参数的状态
     */
    public int getSubCon(){return 0;}

    public void destroy() {}

    public void putInfoMap(String key, Object val) {
        infoMap.put(key, val);
    }

    public Object getValueFromInfoMap(String key) {
        // Returns null both for an absent key and for a key stored with a null value.
        return infoMap.containsKey(key) ? infoMap.get(key) : null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return "InterstitialAvd{"  +
                "context=" + context +
                ", ad_flag_upload=" + ad_flag_upload +
                ", ad_bid='" + ad_bid + '\'' +
                ", ad_source=" + ad_source +
                '}';
    }
}
