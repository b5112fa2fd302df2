/*
 * Presenter-side callback, extending BasePresenter, that receives a single string result.
 */
package app.callback2;

import ui.base.BasePresenter;

public interface StringListener extends BasePresenter {
    void onResult(String string);
}
