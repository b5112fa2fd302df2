package ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A sheet of actions at the bottom of the screen; setActions shows it with the given rows.
 */
public class ActionSheet {
    private final Activity activity;
    private Dialog dialog;

    public ActionSheet(Activity activity) {
        this.activity = activity;
    }

    public void setActions(List<ActionItem> actions) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        for (ActionItem action : actions) {
            TextView row = new TextView(activity);
            row.setText(action.text);
            row.setTextColor(action.color);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, action.textSize);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                if (action.dismiss) {
                    dialog.dismiss();
                }
                action.action.run();
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /** One row: its text, colour and size (sp), what it does, and whether the sheet then closes. */
    public static class ActionItem {
        public final String text;
        public final int color;
        public final int textSize;
        public final Runnable action;
        public final boolean dismiss;

        public ActionItem(String text, int color, int textSize, Runnable action, boolean dismiss) {
            this.text = text;
            this.color = color;
            this.textSize = textSize;
            this.action = action;
            this.dismiss = dismiss;
        }
    }
}
