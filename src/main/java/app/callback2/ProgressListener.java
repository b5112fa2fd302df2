/*
 * Presenter-side callback, extending BasePresenter, that receives a text label with a long
 * progress value.
 */
package app.callback2;

import ui.base.BasePresenter;

public interface ProgressListener extends BasePresenter {
    void onProgress(String text, long progress);
}
