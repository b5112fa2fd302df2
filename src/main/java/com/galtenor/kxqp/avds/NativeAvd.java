/*
 * Base for native ad sources. It holds the loaded ad's title, body, image URLs and logo, resolves
 * the six ad view ids by name through ObtainData, and renders the advertised app's privacy line as
 * clickable text. The constructor stores the factory and copies its base data. setContext must
 * come before setRequestTimeout and renderPrivacyInfo, because both read the context field.
 * Subclasses load and bind ads through the abstract methods, and a string-keyed info map lets
 * callers attach extra values to one ad instance.
 */
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.avds.view.AppInfoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NativeAvd extends BaseAvd {

  public static final String ID_NATIVE_AD_ICON = "native_ad_icon";
  public static final String ID_NATIVE_AD_TITLE = "native_ad_title";
  public static final String ID_NATIVE_AD_BODY = "native_ad_body";
  public static final String ID_NATIVE_AD_MEDIA = "native_ad_media";
  public static final String ID_NATIVE_AD_SOCIAL_CONTEXT = "native_ad_social_context";
  public static final String ID_NATIVE_AD_CALL_TO_ACTION = "native_ad_call_to_action";

  public static final String TAG_FOR_JRTT_NEW_CLICK = "jrtt_new_button";
  public abstract void registerForViewInteraction(View container, List<View> clickViewList);
  public abstract void unRegisterForViewInteraction(View container, List<View> clickViewList);
  public abstract void destroy();
  public abstract void setPlaceId(int placeId);

  public AvdsFactory rootFactory;
  /**
   * Holds the runtime subclass name, so each log line names the concrete ad source rather than
   * this base class.
   */
  public final String TAG = getClass().getSimpleName();
  public AvdCallBack callback;
  public Context context;
  public Bitmap mAdLogo;
  public String ad_title;
  public String ad_body;
  public String ad_iconUrl;
  public String ad_imageUrl;
  public long timeOfGetNAD = -1;
  /**
   * Holds the request start in epoch milliseconds. The value -1 means no request has started, and
   * requestTime then reports -1.
   */
  public long request_start_time = -1;
  /**
   * Defaults to 5000 ms and is replaced only by setRequestTimeout.
   */
  public long mRequestTimeout = 5000;//请求超时时间

  /**
   * These stay 0 until initEid resolves them from the matching ID_NATIVE_AD_* names.
   */
  public int id_native_ad_icon;
  public int id_native_ad_title;
  public int id_native_ad_body;
  public int id_native_ad_media;
  public int id_native_ad_social_context;
  public int id_native_ad_call_to_action;
  public String iconId;
  public String streamId;
  public String splashId;
  public String bannerId;

  public boolean isApp;
  public boolean isAward;
  /**
   * showAd sets this when a show is requested before mRenderSuccess is true, so a subclass can
   * show once rendering finishes.
   */
  protected boolean mNeedShowAd;
  protected boolean mRenderSuccess;

  public boolean isSupportNewCallBack = false;
  /**
   * Holds extra values for this ad instance, filled by putInfoMap and read by getValueFromInfoMap.
   */
  private Map<String,Object> infoMap = new HashMap<>();
  public NativeAvd(AvdsFactory rootFactory) {
    setRootFactory(rootFactory);
  }

  public abstract boolean isValidOfNative();
  public void setAppAdClickCallback(AppAdClickCallback callback) {
    appAdClickCallback = callback;
  }

  public void setHideCloseAdButton(boolean hideCloseAdButton) {
    mHideCloseAdButton = hideCloseAdButton;
  }
  public void setHideTitleBar(boolean hideTitleBar) {
    mHideTitleBar = hideTitleBar;
  }
  public boolean isHideCloseAdButton() {
    return mHideCloseAdButton;
  }
  public boolean isHideTitleBar() {
    return mHideTitleBar;
  }

  public  void setCallback(AvdCallBack back) {
    callback = back;
  }
  public void setContext(Context context) {
    this.context = context;
    initEid(context);
  }

  public void initEid(Context context) {
    // id_native_ad_call_to_action is assigned last, so a nonzero value means all six lookups have
    // run. If that lookup yields 0, each later call repeats all six.
    if (id_native_ad_call_to_action != 0) return;//只需一次
    id_native_ad_icon = ObtainData.idOfId(ID_NATIVE_AD_ICON,context);
    id_native_ad_title = ObtainData.idOfId(ID_NATIVE_AD_TITLE,context);
    id_native_ad_body = ObtainData.idOfId(ID_NATIVE_AD_BODY,context);
    id_native_ad_media = ObtainData.idOfId(ID_NATIVE_AD_MEDIA,context);
    id_native_ad_social_context = ObtainData.idOfId(ID_NATIVE_AD_SOCIAL_CONTEXT,context);
    id_native_ad_call_to_action = ObtainData.idOfId(ID_NATIVE_AD_CALL_TO_ACTION,context);
  }
  public void renderAd(int layoutId) {}
  public abstract void applyNativeAd(Context context, AvdCallBackImp callBack, Map<String,Object> info);
  public boolean supportLayoutType(){ return false; };
  public void onApiLoadSuccess(Context context, JSONObject object,AvdCallBackImp callBack,ViewGroup viewGroup,Map<String, Object> info){}
  /**
   * Reads the otherParams JSON string from the adSwitcher preferences and uses bannerReqOutTime as
   * the timeout. An empty or malformed string throws JSONException, which is caught, so the
   * previous value stays (5000 by default). Valid JSON without the key makes optInt return 0.
   */
  public void setRequestTimeout(){
    SharedPreferences preferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
    String content = preferences.getString("otherParams", "");
    Log.d(TAG, "setRequestTimeout: otherParams=" + content);
    try {
      JSONObject jsonObject = new JSONObject(content);
      mRequestTimeout = jsonObject.optInt("bannerReqOutTime");
      Log.d(TAG, "setRequestTimeout: " + mRequestTimeout);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Gives the elapsed milliseconds since request_start_time. For example, a start of 1000 and a
   * current time of 3500 gives 2500.
   */
  public long requestTime(){
    long result = -1;
    if(request_start_time == -1) return result;
    result = System.currentTimeMillis() - request_start_time;
    return result;
  }
  public void setAdLoadCount(int count){}

  /**
   * The constructor also calls this, so the factory's base data is copied as soon as the instance
   * exists.
   */
  public  void setRootFactory(AvdsFactory rootFactory) {
    this.rootFactory = rootFactory;
    cloneBaseData(rootFactory);
  }

  public Bitmap getAdLogo() {
    return mAdLogo;
  }
  public String getAd_title() {
    return ad_title;
  }
  public String getAd_body() {
    return ad_body;
  }
  public String getAd_iconUrl() {
    return ad_iconUrl;
  }
  public String getAd_imageUrl() {
    return ad_imageUrl;
  }
  /**
   * Returns null both for an absent key and for a key stored with a null value.
   */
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
   * When set through setAppAdClickCallback, these hooks replace the default behaviour of opening
   * the matching privacy URL in renderPrivacyInfo.
   */
  public abstract static class AppAdClickCallback {
    public abstract void onPermissionClick();
    public abstract void onPrivacyClick();
    public abstract void onFunctionClick();
  }

  public void renderAd() {
    renderAd(0);
  }

  public void setSubConDirect(Context context, int layoutId) {

  }
  /**
   * Looks up the TextView with id ll_app_info_layout inside container and does nothing if it is
   * absent. Each non-empty field of privacyInfo adds one segment, separated by "  |  ", and the
   * permission, privacy and function labels become clickable.
   */
  public void renderPrivacyInfo(ViewGroup container, PrivacyInfo privacyInfo) {
    Log.d(TAG, "renderPrivacyInfo: " + privacyInfo);
    int layoutID = ObtainData.idOfId("ll_app_info_layout", context);
    TextView view = container.findViewById(layoutID);

    Log.d(TAG, "renderPrivacyInfo: " + view);
    if (view != null) {
      // With labels D, V, P, R and F, developer "X", version "1.0", permission and privacy set and
      // function empty, the text becomes "DX  |  V  1.0  |  P  |  R  |  ".
      String appInfo = "";
      if (!TextUtils.isEmpty(privacyInfo.getDeveloper())) {
        appInfo += context.getString(ObtainData.idOfString("develop", context)) + privacyInfo.getDeveloper()
            + "  |  ";
      }

      if (!TextUtils.isEmpty(privacyInfo.getVersion())) {
        appInfo += context.getString(ObtainData.idOfString("ad_version", context)) + "  "
            + privacyInfo.getVersion()
            + "  |  ";
      }

      String permission = context.getString(ObtainData.idOfString("dl_app_permissions", context));

      if (!TextUtils.isEmpty(privacyInfo.getPermission())) {
        appInfo += permission + "  |  ";
      }

      String privacy = context.getString(ObtainData.idOfString("dl_app_privacy", context));
      if (!TextUtils.isEmpty(privacyInfo.getPrivacy())) {
        appInfo += privacy + "  |  ";
      }

      String appFunction = context.getString(ObtainData.idOfString("app_function", context));
      if (!TextUtils.isEmpty(privacyInfo.getFunction())) {
        appInfo += appFunction;
      }
      // indexOf finds the first occurrence of the label. A label that was not appended gives -1
      // and gets no span.
      int permissionIndex = appInfo.indexOf(permission);

      SpannableString spannableString = new SpannableString(appInfo);
      if (permissionIndex >= 0) {
        // A click goes to appAdClickCallback when it is set; otherwise the permission URL is
        // opened through AppInfoView.showContentInWeb.
        ClickableSpan clickableSpan = new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            if (appAdClickCallback != null) {
              appAdClickCallback.onPermissionClick();
            } else {
              AppInfoView.showContentInWeb(context, privacyInfo.getPermission());
            }
          }

          public void updateDrawState(TextPaint ds) {
            // Draws the clickable label white and underlined in place of the default link style.
            ds.setColor(Color.parseColor("#ffffff"));
            ds.setUnderlineText(true);
          }
        };
        spannableString
            .setSpan(clickableSpan, permissionIndex, permissionIndex + permission.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      // The privacy span follows the same pattern as the permission span, using its own label and
      // URL.
      int privacyIndex = appInfo.indexOf(privacy);
      if (privacyIndex >= 0) {
        ClickableSpan clickableSpan = new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            if (appAdClickCallback != null) {
              appAdClickCallback.onPrivacyClick();
            } else {
              AppInfoView.showContentInWeb(context, privacyInfo.getPrivacy());
            }
          }

          public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#ffffff"));
            ds.setUnderlineText(true);
          }
        };
        spannableString
            .setSpan(clickableSpan, privacyIndex, privacyIndex + privacy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      // The function label is the last segment and has no trailing separator.
      int functionIndex = appInfo.indexOf(appFunction);
      if (functionIndex >= 0) {
        ClickableSpan clickableSpan = new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            if (appAdClickCallback != null) {
              appAdClickCallback.onFunctionClick();
            } else {
              AppInfoView.showContentInWeb(context, privacyInfo.getFunction());
            }
          }

          public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#ffffff"));
            ds.setUnderlineText(true);
          }
        };
        spannableString
            .setSpan(clickableSpan, functionIndex, functionIndex + appFunction.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      view.setText(spannableString);
      view.setVisibility(View.VISIBLE);
      // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
      view.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  private boolean mHideCloseAdButton;
  private boolean mHideTitleBar;
  private AppAdClickCallback appAdClickCallback;

  public void setAwardType(boolean isAward){}

  /**
   * Records a pending show only while rendering has not succeeded. After a successful render, this
   * clears the flag.
   */
  public void showAd() {
    mNeedShowAd = !mRenderSuccess;
  }

  public void whenShow() {

  }

}
