package page;

/**
 * Marks a screen that hosts the app's pages (the main screen and its tab container).
 */
public interface PageRegistry {
}
