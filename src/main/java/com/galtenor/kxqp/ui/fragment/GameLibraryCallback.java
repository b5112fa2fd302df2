package com.galtenor.kxqp.ui.fragment;

import permission.ActionDispatcher;
import permission.ActionListener;

/**
 * Forwards dispatcher callbacks to the game library fragment it was created with.
 */
public final class GameLibraryCallback implements ActionListener {

    public final GameLibraryFragment gameFragment;

    public GameLibraryCallback(GameLibraryFragment fragment) {
        this.gameFragment = fragment;
    }

    @Override
    public final void onGameRefresh() {
        GameLibraryFragment.hideNotificationBarFor(gameFragment);
    }

    @Override
    public void onComplete() {
        // Passes itself back so the dispatcher can finish this listener.
        ActionDispatcher.complete(this);
    }

}
