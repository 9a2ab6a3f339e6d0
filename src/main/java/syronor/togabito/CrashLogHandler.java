/*
 * Uncaught-exception handler that only logs the throwable's message; the activity passed to its
 * constructor is not kept.
 */
package syronor.togabito;

import android.util.Log;

final class CrashLogHandler implements Thread.UncaughtExceptionHandler {

	CrashLogHandler(SyronorAuthActivity syronorAuthActivity) {
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		// String.valueOf turns a null message into the text "null" instead of failing.
		Log.e("Uncaught Exception", String.valueOf(throwable.getMessage()));
	}

}
