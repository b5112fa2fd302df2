package permission;

/**
 * Told how a permission request ended: every permission granted, or one denied.
 */
public interface ActionListener {
    void onGranted();

    void onDenied();
}
