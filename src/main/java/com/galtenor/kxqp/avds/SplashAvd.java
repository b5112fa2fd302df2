/*
 * Base for splash ad sources. It holds the factory, context, splash callback and a per-ad info
 * map, plus the render flags that OwnRenderSplash uses to delay a show until the image is set.
 * Subclasses must implement only the three-argument applySplashAd; the other load, show and
 * lifecycle methods are empty defaults.
 */
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SplashAvd extends BaseAvd {
  /**
   * OwnRenderSplash passes this code to onErrorWithFailed when the media image fails to load.
   */
  public static final int TYPE_AD_ERROR = 1001;
  public AvdsFactory rootFactory;
  public Context context;
  public AvdSplashCallBack callBack;
  protected boolean mNeedShowAd;
  protected boolean mRenderSuccess;
  public boolean isSupportNewCallBack = false;
  /**
   * Holds extra values for this ad; a lookup of a missing key returns null.
   */
  private Map<String,Object> infoMap = new HashMap<>();

  public SplashAvd(AvdsFactory rootFactory) {
    setRootFactory(rootFactory);
  }

  public abstract void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup containerView);

  public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup containerView, Map<String,Object> info) {
  }

  public void onApiLoadSuccess(Context context, JSONObject object,AvdSplashCallBack callBack,ViewGroup containerView,Map<String, Object> info){}

  public void setCallBack(AvdSplashCallBack callBack) {
    this.callBack = callBack;
  }
  public void setContext(Context context) {
    this.context = context;
  }
  public  void setRootFactory(AvdsFactory rootFactory) {
    this.rootFactory = rootFactory;
    cloneBaseData(rootFactory);
  }
  public Object getValueFromInfoMap(String key){
    if(infoMap.containsKey(key)){
      return infoMap.get(key);
    }
    return null;
  }
  public void putInfoMap(String key, Object obj){
    infoMap.put(key, obj);
  }
  /**
   * OwnRenderSplash calls this through super before storing the container and updating
   * mNeedShowAd.
   */
  public void showAd(ViewGroup containerView) {

  }
  public void destory(){}
  public void onResume(){};
  public void onPause(){}

  @Override
  public String toString() {
    // Includes the ad flag, bid and source fields inherited from BaseAvd, which helps tell splash
    // instances apart in logs.
    return "SplashAvd{" +
        "context=" + context +
        ", ad_flag_upload=" + ad_flag_upload +
        ", ad_bid='" + ad_bid + '\'' +
        ", ad_source=" + ad_source +
        '}';
  }
}
