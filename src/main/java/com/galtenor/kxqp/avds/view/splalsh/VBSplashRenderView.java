/*
 * Shows a vertical image splash from one fixed layout and sets the loaded bitmap as-is, with no
 * resizing. It can estimate an image view's width before measurement, and turns on app-name
 * display in AppInfoView only while the privacy info renders.
 */
package com.galtenor.kxqp.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.avds.view.AppInfoView;

/**
 * Description: 竖版图片开屏
 */
public class VBSplashRenderView extends BaseBitmapSplashRenderView {
    private static final String TAG = "VBSplashRenderView";

    public VBSplashRenderView(Context context) {
        super(context);
    }

    public VBSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void adjustImageView(Context context, Bitmap bitmap) {
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * 未测量时，用屏幕宽度减去到本视图为止各层的左右外边距
     */
    public int getImageViewWidth(ImageView view) {
        int width = view.getWidth();
        if (width > 0) {
            return width;
        }
        // Before measurement, starts from the screen width and subtracts the left and right
        // margins of the view and of each ancestor up to, but not including, this view; e.g. 1080
        // minus 20+20 and 16+16 gives 1008.
        int screenWidth = ResourceUtil.getScreenWidth(getContext());
        View current = view;
        while (current != null && current != this) {
            // Each layer's layout params must be MarginLayoutParams, or the cast throws.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) current.getLayoutParams();
            screenWidth -= layoutParams.leftMargin + layoutParams.rightMargin;
            if (current.getParent() instanceof View) {
                current = (View) current.getParent();
            } else {
                current = null;
            }
        }
        return screenWidth;
    }

    @Override
    public String getLayout() {
        return "layout_own_render_splash_vertical_bitmap_1";
    }

    @Override
    public void renderPrivacyInfo(PrivacyInfo privacyInfo) {
        // The static flag is set only around the parent call and then set back to false.
        AppInfoView.isShowAppName = true;
        super.renderPrivacyInfo(privacyInfo);
        AppInfoView.isShowAppName = false;
    }
}
