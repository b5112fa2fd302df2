package com.galtenor.kxqp.ui.fragment;

import permission.ActionListener;

/**
 * Forwards the notification permission result to the game library fragment it was created with.
 */
public final class GameLibraryCallback implements ActionListener {

    public final GameLibraryFragment gameFragment;

    public GameLibraryCallback(GameLibraryFragment fragment) {
        this.gameFragment = fragment;
    }

    @Override
    public final void onGranted() {
        gameFragment.hideNotificationBar();
    }

    @Override
    public void onDenied() {
        // A denial keeps the guide bar, so the user can open the permission again.
    }

}
