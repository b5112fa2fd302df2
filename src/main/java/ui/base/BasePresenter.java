package ui.base;

/**
 * A screen's presenter: BaseActivity and BaseFragment create it and call init once their views
 * exist. The callback interfaces that extend it need nothing of it; a presenter that holds
 * resources ends them in onDestroy.
 */
public interface BasePresenter {
    default void init() {
    }

    default void onDestroy() {
    }

    default void detach() {
    }
}
