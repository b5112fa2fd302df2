/*
 * Presenter-side callback, extending BasePresenter, that receives a single text message.
 */
package app.callback2;

import ui.base.BasePresenter;

public interface MessageListener extends BasePresenter {
    void onMessage(String message);
}
