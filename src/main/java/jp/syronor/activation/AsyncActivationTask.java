/*
 * Runs the activation's `prepareCheck` on a background thread and then, once it finishes, calls
 * `startLicenseCheck` on the UI thread.
 */
package jp.syronor.activation;

import android.os.AsyncTask;

final class AsyncActivationTask extends AsyncTask {
	private GActivation activity;
	AsyncActivationTask(GActivation activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object... params) {
		this.activity.prepareCheck();
		return null;
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		this.activity.startLicenseCheck();
	}
}
