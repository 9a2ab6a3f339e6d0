/*
 * Dialog button listener that closes the DownloadActivity with finish, whichever button index it
 * is given.
 */
package syronor.togabito;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener
{
    private DownloadActivity activity;
    
    FinishClickListener(DownloadActivity activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.finish();
    }
}
