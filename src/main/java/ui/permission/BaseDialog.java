/*
 * Template for dialogs. A subclass supplies the layout, size, gravity, cancel rules and view
 * setup. onCreate runs on the first show: it inflates the layout, applies the window attributes
 * and background, sets the cancel behaviour, and calls initViews last, so findViewById there sees
 * the inflated content.
 */
package ui.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mibelor.na.R;

/**
 *  对话框基类
 */
public abstract class BaseDialog extends Dialog {

    public Context context;
    public View contentView;
    public int screenWidth;

    public BaseDialog(Context context) {
        this(context, R.style.theme_dialog_no_title2);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public abstract int getLayoutId();
    public abstract void initViews();
    public abstract boolean isCancelable();
    public abstract boolean isCanceledOutside();
    public abstract int getDialogWidth();
    public abstract int getDialogHeight();
    public abstract int getGravity();

    /**
     * The transparent default lets the layout draw its own background; subclasses may override it.
     */
    public Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();

        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);

        // Measured after setContentView, so screenWidth is set before initViews runs.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = getDialogWidth();
        attrs.height = getDialogHeight();
        attrs.gravity = getGravity();
        getWindow().setBackgroundDrawable(createBackground());
        // The edited attributes are written back so the window applies width, height and gravity.
        getWindow().setAttributes(attrs);

        setCancelable(isCancelable());
        setCanceledOnTouchOutside(isCanceledOutside());

        initViews();
    }
}
