package app.notification;

import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.ui.activity.FeedbackActivity;

import permission.ActionListener;

/**
 * The feedback page's answer to its notification request: once granted, the banner goes and the
 * button finishes the page again.
 */
public final class PushSettingsCallback implements ActionListener {
    private final FeedbackActivity activity;
    private final View notificationView;
    private final TextView finishButton;

    public PushSettingsCallback(FeedbackActivity activity, View notificationView, TextView finishButton) {
        this.activity = activity;
        this.notificationView = notificationView;
        this.finishButton = finishButton;
    }

    @Override
    public void onGranted() {
        activity.setupFinishButton(notificationView, finishButton);
    }

    @Override
    public void onDenied() {
        // A denial keeps the banner, so the user can ask again.
    }
}
