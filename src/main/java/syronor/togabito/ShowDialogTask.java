/*
 * Runnable that shows an ErrorDialogFragment with the given title through the activity's support
 * FragmentManager, under the tag "dialog".
 */
package syronor.togabito;

final class ShowDialogTask implements Runnable
{
    private final String title;
    private DownloadActivity activity;
    
    ShowDialogTask(DownloadActivity activity, String title)
    {
        this.activity = activity;
        this.title = title;
    }
    
    public final void run()
    {
        final android.support.v4.app.FragmentManager manager = this.activity.getSupportFragmentManager();
        final ErrorDialogFragment fragment = new ErrorDialogFragment(this.title);
        fragment.show(manager, "dialog");
    }
}
