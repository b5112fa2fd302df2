package ui.base;

/**
 * A screen's presenter: the base screens init it once their views are ready; a screen that holds
 * resources ends it with onDestroy.
 */
public interface BasePresenter {
    default void init() {
    }

    default void onDestroy() {
    }
}
