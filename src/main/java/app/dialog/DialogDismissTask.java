/*
 * Runnable that dismisses the DialogHolder's loading dialog. It does nothing when no dialog has
 * been created yet, and logs any exception from dismiss() instead of letting it escape the thread
 * that runs it.
 */
package app.dialog;

import logging.Logger;

class DialogDismissTask implements Runnable {

    final DialogHolder owner;

    DialogDismissTask(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.dialog != null) {
            try {
                owner.dialog.dismiss();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

}
