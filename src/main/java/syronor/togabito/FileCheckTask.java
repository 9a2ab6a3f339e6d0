/*
 * Checks the downloaded files off the UI thread with an AsyncTask. The Boolean from
 * DownloadActivity.verifyFileIntegrity goes to onPostExecute, which picks between asking for a
 * download again and launching.
 */
package syronor.togabito;

import android.os.AsyncTask;

final class FileCheckTask extends AsyncTask
{
    private DownloadActivity activity;
    
    FileCheckTask(DownloadActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * Runs on the AsyncTask worker thread. Whatever it returns arrives as obj in onPostExecute,
     * which casts it to Boolean.
     */
    protected final Object doInBackground(Object... args)
    {
        return this.activity.verifyFileIntegrity();
    }
    
    /**
     * Runs on the UI thread and dismisses the dialog first; false calls showDownloadDialog and true calls
     * finishAndLaunch.
     */
    protected final void onPostExecute(Object obj)
    {
        Boolean res = (Boolean)obj;
        if(activity.progressDialog != null)
        {
            this.activity.progressDialog.dismiss();
        }
        if( !res )
        {
            DownloadActivity.showDownloadDialog(this.activity);
        }
        else
        {
            this.activity.finishAndLaunch();
        }
        super.onPostExecute(res);
    }
}
