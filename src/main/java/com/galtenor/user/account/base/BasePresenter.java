package com.galtenor.user.account.base;

/**
 * A presenter of the account screens: its screen calls initData once after creating it.
 */
public interface BasePresenter {
    void initData();
}
