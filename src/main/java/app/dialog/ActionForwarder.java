/*
 * Adapts an action callback to a GameNotificationDialog: the primary action dismisses that dialog,
 * and the default action goes to the shared dispatcher.
 */
package app.dialog;

import permission.ActionDispatcher;
import permission.ActionListener;

public final class ActionForwarder implements ActionListener {
    public final GameNotificationDialog owner;

    public ActionForwarder(GameNotificationDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onAction() {
        GameNotificationDialog.dismissHelper(owner);
    }

    @Override
    public void onDefaultAction() {
        ActionDispatcher.dispatchDefault(this);
    }
}
