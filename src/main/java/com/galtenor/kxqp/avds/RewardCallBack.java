/*
 * Listener base for rewarded-video events, each of which receives a RewardCallBackPrams naming the
 * position, ad id and platform. Subclasses must implement the loaded, complete, click and
 * video-error events. Show and close default to doing nothing, and onError logs its arguments and
 * marks the callback as used.
 */
package com.galtenor.kxqp.avds;

import android.util.Log;

public abstract class RewardCallBack {

  private static final String TAG = "AdCallBack";
  /**
   * In the shown code, only the default onError sets this flag, so an override of onError that
   * does not call super leaves it false.
   */
  public boolean callBackHasUsed = false;

  public abstract void onVideoError(RewardCallBackPrams callBackPrams);

  public abstract  void onAdLoaded(RewardCallBackPrams rewardCallBackPrams);

  public void onAdShow(RewardCallBackPrams rewardCallBackPrams){}

  public abstract void onComplete(RewardCallBackPrams rewardCallBackPrams);

  public void onAdClose(RewardCallBackPrams rewardCallBackPrams){};

  public void onError(RewardCallBackPrams rewardCallBackPrams, String errorMessage,
      int errorCode) {
    // Marks the callback as used before logging.
    callBackHasUsed = true;
    Log.d(TAG, "onError "+" rewardCallBackPrams: "+rewardCallBackPrams+" errorMessage:"+errorMessage+" errorCode:"+errorCode);
  }



  public abstract void onAdclick(RewardCallBackPrams rewardCallBackPrams);


  public static class RewardCallBackPrams {
    private String positionId;
    private String rewaedAdId;
    private int adPlatId;
    /**
     * Stays false until setRewardVerify is called, because the constructor does not set it.
     */
    private boolean rewardVerify;

    public RewardCallBackPrams(String positionId, String rewaedAdId, int adPlatId) {
      this.positionId = positionId;
      this.rewaedAdId = rewaedAdId;
      this.adPlatId = adPlatId;
    }

    public int getAdPlatId() {
      return adPlatId;
    }

    public String getPositionId() {
      return positionId;
    }

    public String getRewaedAdId() {
      return rewaedAdId;
    }

    public boolean isRewardVerify() {
      return rewardVerify;
    }

    public void setAdPlatId(int adPlatId) {
      this.adPlatId = adPlatId;
    }

    public void setPositionId(String positionId) {
      this.positionId = positionId;
    }

    public void setRewaedAdId(String rewaedAdId) {
      this.rewaedAdId = rewaedAdId;
    }

    public void setRewardVerify(boolean rewardVerify) {
      this.rewardVerify = rewardVerify;
    }

    @Override
    public String toString() {
      return "RewardCallBackPrams{" +
          "positionId='" + positionId + '\'' +
          ", rewaedAdId='" + rewaedAdId + '\'' +
          ", adPlatId=" + adPlatId +
          ", rewardVerify=" + rewardVerify +
          '}';
    }
  }
}
