/*
 * Base for rewarded-video ad sources. It stores the factory (copying its base data on
 * construction), a context, callbacks and a per-ad info map. The load, validity and show methods
 * here return false or do nothing, and subclasses override the ones their source supports. Prams
 * is a chainable holder for the reward id and position id passed to applyReward.
 */
package com.galtenor.kxqp.avds;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class RewardAvd extends BaseAvd {

  public static final String TRANS_ID = "transId";
  public static final String AD_EXTRA_INFO = "extraInfo";

  public final String TAG = getClass().getSimpleName();
  protected Context context;
  protected AvdCallBack callback;
  /**
   * Set through setParallelCallBack. It is separate from callback, which is set through
   * setCallback.
   */
  public AvdParallelCallBack parallelCallBack;
  public AvdsFactory rootFactory;
  public boolean isAdRewardValid;
  /**
   * Holds extra values for this ad; a lookup of a missing key returns null.
   */
  private Map<String,Object> infoMap = new HashMap<>();

  public RewardAvd(AvdsFactory rootFactory) {
    setRootFactory(rootFactory);
  }

  /**
   * 是否成功的从avd【本地或云端】获取到广告信息
   */
  public boolean isValid(){
    return false;
  }

  public void applyReward(Activity activity, Prams prams, RewardCallBack callback) {
  }

  public void applyReward(Activity activity, Prams prams, AvdRewardCallBack callback) {
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setCallback(AvdCallBack callback) {
    this.callback = callback;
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
  public void setParallelCallBack(AvdParallelCallBack avdParallelCallBack){
    parallelCallBack = avdParallelCallBack;
  }

  public void applyReward(Context context,AvdParallelCallBack avdParallelCallBack,Map<String,Object> info){

  }
  public boolean showAd(Activity activity) {
    return false;
  }

  /**
   * Each setter returns the same instance, so calls can be chained, as in new
   * Prams().setRewardId(a).setPositionId(b).
   */
  public static class Prams{
    private String rewardId;
    private String positionId;

    public Prams setPositionId(String positionId) {
      this.positionId = positionId;
      return this;
    }

    public Prams() {
    }

    public Prams setRewardId(String rewardId) {
      this.rewardId = rewardId;
      return this;
    }

    public String getPositionId() {
      return positionId;
    }

    public String getRewardId() {
      return rewardId;
    }

    public Prams(String positionId) {
      this.positionId = positionId;
    }

    /**
     * Stores the number as its decimal string; for example, 12 becomes "12".
     */
    public Prams setPositionId(int positionId) {
      this.positionId = positionId+"";
      return this;
    }
  }
}
