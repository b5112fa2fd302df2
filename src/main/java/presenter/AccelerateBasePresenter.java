package presenter;

/**
 * Loads the list of a game screen. app.ui.base.BaseFragment asks for the first load with
 * loadData; the presenters load in reload.
 */
public interface AccelerateBasePresenter {
    void reload(int type);

    default void loadData(int type) {
        reload(type);
    }
}
