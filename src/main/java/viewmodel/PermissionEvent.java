package viewmodel;

/**
 * The answer to a permission request: granted when every permission is held; needsSettings when
 * one is denied and only the settings page can grant it now.
 */
public class PermissionEvent {

    private final String[] permissions;
    private final boolean granted;
    private final boolean needsSettings;

    public PermissionEvent(String[] permissions, boolean granted, boolean needsSettings) {
        this.permissions = permissions;
        this.granted = granted;
        this.needsSettings = needsSettings;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean isGranted() {
        return granted;
    }

    public boolean needsSettings() {
        return needsSettings;
    }
}
