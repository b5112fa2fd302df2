/*
 * Contract for presenters that load data for an integer type.
 */
package com.galtenor.kxqp.ui.presenter.base;

public interface BasePresenter {

    void initData(int type);
}
