package viewmodel;

/**
 * A permission request (BaseViewModel.requestPermission). Each answer goes to
 * onReceivePermissionEvent, which keeps it; a subclass decides what reaches result() through
 * deliveryEvent.
 */
public class PermissionModel {

    private final String[] permissions;
    private final PendingResult<PermissionEvent> result = new PendingResult<>();
    private BaseViewModel viewModel;
    private boolean onlyCheck;
    private PermissionEvent event;

    public PermissionModel(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    void attach(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public BaseViewModel requireViewModel() {
        if (viewModel == null) {
            throw new IllegalStateException("not requested yet");
        }
        return viewModel;
    }

    public boolean isOnlyCheck() {
        return onlyCheck;
    }

    public void setOnlyCheck(boolean onlyCheck) {
        this.onlyCheck = onlyCheck;
    }

    public PermissionEvent getEvent() {
        return event;
    }

    public void onReceivePermissionEvent(PermissionEvent event) {
        this.event = event;
    }

    public void deliveryEvent(PermissionEvent event) {
        result.dispatch(event);
    }

    public PendingResult<PermissionEvent> result() {
        return result;
    }
}
