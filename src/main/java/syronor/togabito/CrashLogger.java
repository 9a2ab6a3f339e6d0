/*
 * Logs the message of any uncaught exception at error level; a null message logs nothing, and the
 * activity is ignored.
 */
package syronor.togabito;

import android.util.Log;

final class CrashLogger implements Thread.UncaughtExceptionHandler{
	
	CrashLogger(NovelGameActivity cmActivity){
	}
	
	@Override
	public final void uncaughtException(Thread thread, Throwable ex){
		String message = ex.getMessage();
		if(message != null) Log.e("Uncaught Exception", message);
	}
}
