/*
 * Abstract RelativeLayout base for ad render styles. Subclasses supply getRenderView and render
 * and may override the close view, ad logo, hot view and countdown hooks, whose defaults return
 * null or false. Shared helpers fill an AppInfoView child with privacy data, clip a view to
 * rounded corners and start an endless shake; mRenderCallback is stored for subclasses.
 */
package com.galtenor.kxqp.avds.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.avds.data.RenderBean;

public abstract class BaseRenderView extends RelativeLayout {
    private static final String TAG = "BaseRenderView";
    protected RenderViewCallback mRenderCallback;

    public BaseRenderView(Context context) {
        super(context);
    }

    public BaseRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract View getRenderView();

    public abstract void render(RenderBean bean);

    /**
     * Defaults to this layout itself; a subclass may return an inner group instead.
     */
    public ViewGroup getContainer() {
        return this;
    }

    public View getCloseView() {
        return null;
    }

    public View getAdLogo() {
        return null;
    }

    /**
     * The view that takes a hot (high-value) click, or null when the style has none.
     */
    public View getHotView() {
        return null;
    }

    /**
     * The base does nothing and returns false; a style that shows a countdown overrides it.
     */
    public boolean setCountDown(int time) {
        return false;
    }

    public void renderPrivacyInfo(PrivacyInfo info) {
        // Does nothing if the layout has no AppInfoView with this id. updateData must run before
        // setAppInfoListener, which derives final visibility from the flags updateData computed
        // and can overrule the VISIBLE set just before, leaving the strip INVISIBLE when there is
        // no data.
        AppInfoView appInfoView = findViewById(ObtainData.idOfId("ll_app_info_layout", getContext()));
        if (appInfoView != null) {
            appInfoView.updateData(info);
            appInfoView.setVisibility(VISIBLE);
            appInfoView.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPermissionClick(String url) {
                    AppInfoView.showContentInWeb(getContext(), url);
                }

                @Override
                public void onPrivacyClick(String url) {
                    AppInfoView.showContentInWeb(getContext(), url);
                }
            });
        }
    }

    public void setRenderCallback(RenderViewCallback renderCallback) {
        mRenderCallback = renderCallback;
    }

    public void setRoundView(View view, float radius) {
        if (view == null) return;
        // The outline reads the view's measured size each time it is queried rather than at setup,
        // and setClipToOutline makes drawing follow the rounded shape.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                //矩形边框和圆角
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(),
                        radius);
            }
        });
        view.setClipToOutline(true);
    }

    //添加摇一摇
    public void shakeAnimation(View view, int max) {
        // Rotates 0 to -30 to 45 and back to 0 degrees every second without end; the animator is
        // not stored, so this class keeps no handle to stop it.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "rotation",
                0, -30, 45, 0);
        anim2.setDuration(1000);
        anim2.setRepeatCount(ObjectAnimator.INFINITE);
        anim2.start();
        int roundR = ObtainData.dip2px(view.getContext(), max);
        // Pivot at half and full of max dp in pixels, the bottom centre of a max-by-max box, so
        // the view swings around that point.
        view.setPivotX(roundR >> 1);
        view.setPivotY(roundR);
    }
}
