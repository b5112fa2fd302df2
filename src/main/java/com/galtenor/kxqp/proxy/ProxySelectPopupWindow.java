/*
 * A full-width popup that appears at the bottom of an Activity and makes the Activity window half
 * transparent while it is open. showAtScreenBottom sets the window alpha to 0.5 and shows the
 * popup. The dismiss listener set in the constructor puts the alpha back to 1 however the popup is
 * closed. The context is cast to Activity in both places, so only an Activity may be passed.
 */
package com.galtenor.kxqp.proxy;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mibelor.na.R;

public class ProxySelectPopupWindow  extends PopupWindow{

    private Context mContext;

    public ProxySelectPopupWindow(Activity context) {
        // Uses the default area selection layout.
        this(context,R.layout.area_select_popup_layout);
    }

    public ProxySelectPopupWindow(Activity context, int id) {

        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //使用LayoutInflater得到视图
        View contentView = inflater.inflate(id, null);
        setContentView(contentView);

        // Width is the display width in pixels; height follows the content.
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.IosDialog);
        // 设置弹出窗体可获取焦点，点击外部可关闭
        setFocusable(true);
        // Focusable together with outside-touchable lets a tap outside the popup, or the back key,
        // dismiss it.
        setOutsideTouchable(true);
        update();
        //关闭时恢复窗口透明度
        initShadow();
        initView();
    }

    private void initShadow() {
        // Runs on every dismissal and undoes the transparency applied in showAtScreenBottom.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = ((Activity) mContext).getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
    }

    public void showAtScreenBottom(View parent) {
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Alpha is set before showing, so the Activity is already half transparent when the popup
        // appears.
        layoutParams.alpha = 0.5f;
        window.setAttributes(layoutParams);

        showAtLocation(
                parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initView() {
    }

}
