/*
 * Base for dialog fragments anchored to the bottom of the screen: the window spans the full width,
 * takes only the height its content needs, and lightly dims what lies behind it. onAttach keeps
 * the activity context, and onCreateView creates a transparent contentLayout from it.
 * onViewCreated then resets the layout's size, and onActivityCreated passes it to the abstract
 * onCreateContent for the subclass to fill.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.mibelor.na.R;

public abstract class BottomDialogFragment extends DialogFragment {
    public Context activity;
    public FrameLayout contentLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCreateContent(contentLayout);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        contentLayout = new FrameLayout(activity);
        if (window != null) {
            // Gravity is set on the window here and again as a layout attribute in onStart, so the
            // bottom placement still holds after the attributes are replaced.
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            dismiss();
        }
        return contentLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            window = getDialog().getWindow();
        }
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim of 0.2 lightly shades the activity behind, unlike the full-screen variant,
            // which clears the dim and paints its own backdrop.
            params.dimAmount = 0.2f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // WRAP_CONTENT here and in onViewCreated lets the sheet grow only as tall as the
            // subclass's content.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returns false for every key, back included, so the dialog's default handling
                    // still cancels it on back.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) {
            // Logs under the base class tag and dismisses, because there is no content to show.
            Log.e("BaseDialogFragment", "view==null");
            dismiss();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setLayoutParams(layoutParams);
    }

    public abstract void onCreateContent(FrameLayout contentView);
}
