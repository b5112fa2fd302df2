package viewmodel;

import android.content.Intent;

/** An activity to start for a result (BaseViewModel.requestActivityResult). */
public class ActivityResultRequest {

    private final Intent intent;
    private final PendingResult<ActivityResult> result = new PendingResult<>();

    public ActivityResultRequest(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public PendingResult<ActivityResult> result() {
        return result;
    }
}
