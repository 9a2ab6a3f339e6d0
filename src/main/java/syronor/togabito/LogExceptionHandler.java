/*
 * Uncaught-exception handler that logs only the throwable's message at error level. Throwables
 * without a message are not logged.
 */
package syronor.togabito;

import android.util.Log;

final class LogExceptionHandler implements Thread.UncaughtExceptionHandler
{
    LogExceptionHandler(DownloadActivity activity) {}
    
    public final void uncaughtException(Thread thread, Throwable ex)
    {
        if (ex.getMessage() != null) {
            Log.e("Uncaught Exception", ex.getMessage());
        }
    }
}
