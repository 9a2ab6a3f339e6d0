/*
 * Holds an AlertDialog builder and, when run, creates and shows the dialog, so showing it can be
 * queued as a Runnable.
 */
package syronor.togabito;

import android.app.AlertDialog;

    final class DialogRunnable implements Runnable {
        private final AlertDialog.Builder b;
        
        DialogRunnable(AlertDialog.Builder b) {
            this.b = b;
        }
        
        public void run() {
            b.create().show();
        }
    }
