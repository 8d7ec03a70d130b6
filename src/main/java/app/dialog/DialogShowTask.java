/*
 * Runnable that creates the holder's LoadingDialog on its first run and then shows it unless it is
 * already showing; any exception from showing is logged, not thrown.
 */
package app.dialog;

import logging.Logger;

class DialogShowTask implements Runnable {

    final DialogHolder owner;

    DialogShowTask(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.dialog == null) {
            // The dialog is kept on the owner, so later show runs and DialogDismissTask work on
            // this same instance; the cancelable flag is applied only here, at creation.
            owner.dialog = owner.new LoadingDialog(owner.context);
            owner.dialog.setCancelable(owner.cancelable);
        }

        try {
            if (!owner.dialog.isShowing()) {
                owner.dialog.show();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

}
