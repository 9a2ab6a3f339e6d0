/*
 * Dialog button listener that saves the activity's settings and then starts the next file
 * download, in that order, whatever button index it gets.
 */
package syronor.togabito;

import android.content.DialogInterface;

final class StartDownloadClickListener implements DialogInterface.OnClickListener
{
    private DownloadActivity activity;
    
    StartDownloadClickListener(DownloadActivity activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.saveSettings();
        this.activity.downloadNextFile();
    }
}
