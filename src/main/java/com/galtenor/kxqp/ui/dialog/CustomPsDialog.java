/*
 * Shows a small progress dialog with a spinner and a line of text that the user cannot dismiss.
 * The constructor inflates the layout, sets the window background and the spinner colour. onCreate
 * blocks the back key and sets the content at the stored size in dp. show(String) displays the
 * dialog and only then sets the text.
 */
package com.galtenor.kxqp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.ui.widget.ProgressWheel;
import com.galtenor.kxqp.util.resource.ResourceUtil;

public class CustomPsDialog extends Dialog {

    private View addGameLoadProgress;
    private TextView title;
    /**
     * Size in dp, converted to pixels in onCreate; the defaults give an 82 by 82 dp box.
     */
    private int height = 82;
    private int width = 82;

    public CustomPsDialog(Context context) {
        // A failure inside init is printed and the constructor still returns, so the dialog may
        // lack its views.
        super(context, ResourceUtil.getIdOfStyle(context, "theme_dialog_no_title2"));
        try {
            init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect only if called before the first show(), because these fields are read in
     * onCreate, which runs once per dialog.
     */
    public void setHeight(int height, int width) {
        this.height = height;
        this.width = width;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        addGameLoadProgress = inflater.inflate(ResourceUtil.getIdofLayout(context, "add_game_load_progress"), null, false);
        title = addGameLoadProgress.findViewById(ResourceUtil.getId(context, "title"));
        // Outside touches do not cancel. Together with the back-key handler in onCreate, this
        // means the dialog closes only when code dismisses it.
        setCanceledOnTouchOutside(false);
        Drawable drawable = context.getResources().getDrawable(ResourceUtil.getIdOfDrawable(context, "shape_add_game_progress"));
        getWindow().setBackgroundDrawable(drawable);
        ProgressWheel pw_spinner = addGameLoadProgress.findViewById(ResourceUtil.getId(context, "progress"));
        pw_spinner.setBarColor(Color.rgb(0x0f, 0x9d, 0x58));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context mContext = getContext();
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // swallow the back key so the dialog cannot be dismissed
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            int w = ResourceUtil.dip2px(mContext, width);
            int h = ResourceUtil.dip2px(mContext, height);
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.width = w;
            attr.height = h;
            // The content view gets the pixel size through LinearLayout params; for example, 82 dp
            // at density 3 would be 246 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            this.setContentView(addGameLoadProgress, params);
        } catch (Exception e) {

        }
    }

    public void show(String content) {
        try {
            // The dialog is shown before the text is set, so onCreate has already run. If the
            // title view was not found in the layout, the text is simply skipped.
            show();
            LogUtil.d(" ", "-----title: " + title + "-----content: " + content);
            if (title != null) {
                title.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
