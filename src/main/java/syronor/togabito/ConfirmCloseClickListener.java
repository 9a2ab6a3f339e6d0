/*
 * Dialog button listener whose constructor ignores the activity and whose click does nothing, so
 * the button only closes the dialog.
 */
package syronor.togabito;

import android.content.DialogInterface;

    final class ConfirmCloseClickListener implements DialogInterface.OnClickListener {
        ConfirmCloseClickListener(NovelGameActivity activity) {
        }

        // 何もしない
        public final void onClick(DialogInterface dialog, int which) {
        }
    }
