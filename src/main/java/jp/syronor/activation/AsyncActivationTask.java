package jp.syronor.activation;

import android.os.AsyncTask;

final class AsyncActivationTask extends AsyncTask {
	private GActivation activity;
	AsyncActivationTask(GActivation ga) {
		this.activity = ga;
	}

	protected final Object doInBackground(Object... params) {
		this.activity.prepareCheck();
		return null;
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute((Void) result);
		this.activity.startLicenseCheck();
	}
}
