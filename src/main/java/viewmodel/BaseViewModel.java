package viewmodel;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import java.util.Map;

import permission.PermissionChecker;

/**
 * A screen's view model, attached to its activity (TitleActivity.attachSupportViewModel): it starts
 * activities for a result and asks for permissions through the activity's result registry, and
 * hands each answer to the request that asked.
 */
public class BaseViewModel extends ViewModel {

    private FragmentActivity activity;
    private int requestCount;

    public void attach(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public FragmentActivity requireActivity() {
        if (activity == null) {
            throw new IllegalStateException(this + " is not attached to an activity");
        }
        return activity;
    }

    public Application getApplication() {
        return requireActivity().getApplication();
    }

    public ActivityResultRequest requestActivityResult(final ActivityResultRequest request) {
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<android.content.Intent> l = requireActivity().getActivityResultRegistry()
                .register("vm_result_" + (requestCount++), new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            launcher[0].unregister();
                            request.result().dispatch(new ActivityResult(result.getResultCode(), result.getData()));
                        });
        launcher[0] = l;
        l.launch(request.getIntent());
        return request;
    }

    /**
     * Asks for the model's permissions, or with onlyCheck set only reads whether they are held;
     * the model gets the event.
     */
    public PermissionModel requestPermission(final PermissionModel model) {
        model.attach(this);
        final String[] permissions = model.getPermissions();
        if (model.isOnlyCheck()) {
            model.setOnlyCheck(false);
            boolean granted = PermissionChecker.hasPermissions(requireActivity(), permissions);
            model.onReceivePermissionEvent(new PermissionEvent(permissions, granted, !granted));
            return model;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> l = requireActivity().getActivityResultRegistry()
                .register("vm_permission_" + (requestCount++), new ActivityResultContracts.RequestMultiplePermissions(),
                        (Map<String, Boolean> result) -> {
                            launcher[0].unregister();
                            boolean granted = true;
                            boolean needsSettings = false;
                            for (String permission : permissions) {
                                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                    granted = false;
                                    // Denied without a rationale to show: the system no longer asks.
                                    needsSettings |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                                }
                            }
                            model.onReceivePermissionEvent(new PermissionEvent(permissions, granted, needsSettings));
                        });
        launcher[0] = l;
        l.launch(permissions);
        return model;
    }

    @Override
    protected void onCleared() {
        activity = null;
    }
}
