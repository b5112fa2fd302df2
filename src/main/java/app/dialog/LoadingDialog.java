/*
 * Small fixed-size loading dialog that shows a progress wheel and an optional message. The
 * constructor inflates the layout and styles the window, onCreate sizes the window to 82 by 82dp
 * and sets the content, and setMessage both shows the dialog and updates its text. Back presses
 * are consumed so back does not close it. Each step catches its own exceptions and prints them
 * instead of failing the caller.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.widget.ProgressWheel;

import log.Logger;

public class LoadingDialog extends Dialog {

    /**
     * Sizes in dp, converted to pixels in onCreate for both the window and the content layout.
     */
    public int height = 82, width = 82;
    public TextView title;
    public View view;

    public LoadingDialog(Context context) {
        super(context, ResourceUtil.getIdOfStyle(context, "theme_dialog_no_title2"));
        try {
            initViews(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = ResourceUtil.getIdofLayout(context, "add_game_load_progress");
        view = inflater.inflate(layoutId, null, false);
        // View ids, layout, style and drawable are all resolved by resource name at runtime
        // through ResourceUtil.
        title = view.findViewById(ResourceUtil.getId(context, "title"));
        // Outside touches do not cancel the dialog; only the failure path in onCreate turns this
        // back on.
        setCanceledOnTouchOutside(false);

        Resources resources = context.getResources();
        String shape_add_game_progress = "shape_add_game_progress";
        Drawable drawable = resources.getDrawable(ResourceUtil.getIdOfDrawable(context, shape_add_game_progress));
        getWindow().setBackgroundDrawable(drawable);
        ProgressWheel progress = view.findViewById(ResourceUtil.getId(context, "progress"));
        progress.setBarColor(resources.getColor(R.color.account_new_main_color));
    }

    /**
     * Calls show() before setting the text, so this is also how the dialog is displayed. title is
     * null if inflation in the constructor failed, and then only the dialog is shown.
     */
    public void setMessage(String content) {
        try {
            show();
            Logger.d(" ", "-----title: " + title + "-----content: " + content);
            if (title != null) {
                title.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context context = getContext();
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes only the back key; other keys reach normal handling.
                    return KeyEvent.KEYCODE_BACK == keyCode;
                }
            });
            int widthPx = ResourceUtil.dip2px(context, width);
            int heightPx = ResourceUtil.dip2px(context, height);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = widthPx;
            params.height = heightPx;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPx, heightPx);
            setContentView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            // Without content the dialog must not stay stuck on screen, so back and outside touches
            // close it.
            setOnKeyListener(null);
            setCanceledOnTouchOutside(true);
        }
    }
}
