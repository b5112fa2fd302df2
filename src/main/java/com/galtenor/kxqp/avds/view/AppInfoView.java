/*
 * Shows an ad's app details in two rows of a vertical layout. The first row holds the developer,
 * optionally preceded by the app name. The second row holds version text plus underlined privacy,
 * permission and function links, and each separator shows only between visible items. updateData
 * fills both rows and records whether each has content. setAppInfoListener must follow it, because
 * it sets the whole view VISIBLE or INVISIBLE from those recorded flags. Privacy and permission
 * taps go to the listener, while function taps open through showContentInWeb directly.
 */
package com.galtenor.kxqp.avds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.IPrivacyInfo;
import com.galtenor.kxqp.avds.data.PrivacyInfo;

@SuppressLint("SetTextI18n")
public class AppInfoView extends LinearLayout {
    private static final String TAG = "AppInfoView";
    private boolean mShowDeveloperView;
    private boolean mShowSecondView;

    public interface OnAppInfoClickListener{
        void onPermissionClick(String url);

        void onPrivacyClick(String url);
    }

    private TextView mTvDeveloper;
    private TextView mTvVersion;
    private TextView mTvPermission;
    private TextView mTvPrivacy;

    //分隔线
    private View mSeparatorOne, mSeparatorTwo, mSeparatorThree, mSeparatorFour;
    private OnAppInfoClickListener mAppInfoListener;
    /**
     * Static, so it applies to every instance; it is read only when showDeveloper runs, so it must
     * be set before updateData.
     */
    public static boolean isShowAppName = false;
    private TextView mTvFunction;

    public AppInfoView(Context context) {
        super(context);
        initView(context);
    }

    public AppInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each view is looked up with the id ObtainData returns for its name; findViewById gives null
     * for an id absent from the layout, which is why every show method checks its view for null.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout("ly_app_info_layout", context) , this);
        mTvDeveloper = findViewById(ObtainData.idOfId("tv_developer", context));
        mTvVersion = findViewById(ObtainData.idOfId("tv_version", context));
        mTvPermission = findViewById(ObtainData.idOfId("tv_permission", context));
        mTvPrivacy = findViewById(ObtainData.idOfId("tv_privacy", context));
        mSeparatorOne = findViewById(ObtainData.idOfId("app_info_sep_one", context));
        mSeparatorTwo = findViewById(ObtainData.idOfId("app_info_sep_two", context));
        mSeparatorThree = findViewById(ObtainData.idOfId("app_info_sep_three", context));
        mTvFunction = findViewById(ObtainData.idOfId("tv_function", context));
        mSeparatorFour = findViewById(ObtainData.idOfId("app_info_sep_four", context));
    }

    /**
     * 使用网页打开链接
     */
    public static void showContentInWeb(Context context, String contentId) {
        // The literal string "null" is skipped just like an empty value.
        if (!TextUtils.isEmpty(contentId) && !"null".equals(contentId)) {
            try {
                // The action is the package name plus ".act.action.aliweb", e.g. com.example gives
                // com.example.act.action.aliweb, and setPackage limits the intent to this app; a
                // missing handler throws ActivityNotFoundException, which the catch absorbs.
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                intent.putExtra("url", contentId);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private boolean showDeveloper(IPrivacyInfo info) {
        String developer = info.getDeveloper();
        String appName = info.getAppName();

        // Despite their names, developInvisible and appNameInvisible are true when the string is
        // non-empty.
        boolean developInvisible = !TextUtils.isEmpty(developer);
        boolean appNameInvisible = !TextUtils.isEmpty(appName);
        // The row hides when developer is empty even if an app name exists, and the return value
        // depends on developer alone.
        if (mTvDeveloper != null) {
            mTvDeveloper.setVisibility(developInvisible ? VISIBLE : GONE);
            String developStr = getContext().getString(ObtainData.idOfString("develop", getContext()));
            String appNameStr = getContext().getString(ObtainData.idOfString("ad_app", getContext()));
            // With isShowAppName true, app name "X" and developer "Y", the text is the ad_app
            // string, "X", two tabs, then the develop string and "Y"; with isShowAppName false
            // only the developer part remains.
            mTvDeveloper.setText((
                    isShowAppName && appNameInvisible ?
                    appNameStr + appName + "\t\t" : "")
                    + (developInvisible ? developStr + developer : ""));
        }
        return developInvisible;
    }

    private boolean showVersion(String version) {
        boolean visible = !TextUtils.isEmpty(version);
        if (mTvVersion != null) {
            mTvVersion.setVisibility(visible ? VISIBLE : GONE);
            mTvVersion.setText(visible ? getContext().getString(ObtainData.idOfString("ad_version", getContext())) + version : "");
        }
        return visible;
    }

    private boolean showPermission(final String permission) {
        boolean visible = !TextUtils.isEmpty(permission);
        if (mTvPermission != null) {
            mTvPermission.setVisibility(visible ? VISIBLE : GONE);
            mTvPermission.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            // Setting null when hidden removes a click handler left from earlier data.
            mTvPermission.setOnClickListener(!visible ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "permission:" + permission);
                    // Without a listener the tap is only logged.
                    if (mAppInfoListener != null) {
                        mAppInfoListener.onPermissionClick(permission);
                    }
                }
            });
        }
        return visible;
    }

    private boolean showPrivacy(final String privacy) {
        boolean visible = !TextUtils.isEmpty(privacy);
        if (mTvPrivacy != null) {
            mTvPrivacy.setVisibility(visible ? VISIBLE : GONE);
            mTvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            mTvPrivacy.setOnClickListener(!visible ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "privacy:" + privacy);
                    if (mAppInfoListener != null) {
                        mAppInfoListener.onPrivacyClick(privacy);
                    }
                }
            });
        }
        return visible;
    }

    private boolean showFunction(final String function) {
        boolean visible = !TextUtils.isEmpty(function);
        if (mTvFunction != null) {
            mTvFunction.setVisibility(visible ? VISIBLE : GONE);
            mTvFunction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Unlike permission and privacy, the function link skips mAppInfoListener.
            mTvFunction.setOnClickListener(!visible ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "permission:" + function);
                    showContentInWeb(getContext(), function);
                }
            });
        }
        return visible;
    }

    /**
     * 根据版本，隐私协议，权限等内容展示为第二行
     */
    private boolean showSecondLine(String version, final String permission, final String privacy, final String function) {
        // Every show call runs whether or not its value is present, so a hidden item also loses
        // its old text or click handler.
        boolean versionVisible = showVersion(version);
        boolean privacyVisible = showPrivacy(privacy);
        boolean permissionVisible = showPermission(permission);
        boolean functionVisible = showFunction(function);
        //版本的显示可以跟着权限necessary或者privacy隐私可见而显示
        if (mSeparatorTwo != null) {
            mSeparatorTwo.setVisibility(versionVisible && (privacyVisible || permissionVisible) ? VISIBLE : GONE);
        }

        //显示权限，才显示第三个分隔符
        if (mSeparatorThree != null) {
            mSeparatorThree.setVisibility(privacyVisible && permissionVisible ? VISIBLE : GONE);
        }

        // Separator four shows only if the function link and some other second-row item are
        // visible; e.g. version, privacy and function without permission show separators two and
        // four but not three.
        if (mSeparatorFour != null) {
            mSeparatorFour.setVisibility(functionVisible && (versionVisible || privacyVisible || permissionVisible) ? VISIBLE : GONE);
        }

        // updateData stores this as mShowSecondView.
        return permissionVisible || versionVisible || privacyVisible || functionVisible;
    }

    public void setAppInfoListener(OnAppInfoClickListener appInfoListener) {
        mAppInfoListener = appInfoListener;
        // INVISIBLE rather than GONE keeps the view's space in the layout when both rows are
        // empty.
        setVisibility(mShowDeveloperView || mShowSecondView ? VISIBLE : INVISIBLE);
        if (getVisibility() == VISIBLE) {
            setBackgroundColor(Color.parseColor("#33000000"));
        }
    }

    public void updateData(IPrivacyInfo info) {
        // info must be non-null, since showDeveloper calls its getters directly.
        mShowDeveloperView = showDeveloper(info);
        String function = null;
        // Only PrivacyInfo carries a function link; other IPrivacyInfo types pass null, which
        // hides that link and separator four.
        if (info instanceof PrivacyInfo) {
            function = ((PrivacyInfo)info).getFunction();
        }
        mShowSecondView = showSecondLine(info.getVersion(), info.getPermission(), info.getPrivacy(), function);
        if (mSeparatorOne != null) {
            // The separator between the two rows shows only when both have content.
            mSeparatorOne.setVisibility(mShowDeveloperView && mShowSecondView ? VISIBLE : GONE);
        }

    }
}
