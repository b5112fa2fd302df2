package listener;

/**
 * Told when the page shown in a tab host changes.
 */
public interface AccelerateListener {
    void onPageChanged(String pageName);
}
