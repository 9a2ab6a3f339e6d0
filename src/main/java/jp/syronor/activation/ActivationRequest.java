package jp.syronor.activation;

import android.os.AsyncTask;

/**
 * Sends the certify request off the UI thread and hands the body (null on failure) to the activity.
 */
final class ActivationRequest extends AsyncTask<Integer, Void, String> {
	private final CActivation activation;
	private final String url;

	ActivationRequest(CActivation activation, String url) {
		this.activation = activation;
		this.url = url;
	}

	@Override
	protected final String doInBackground(Integer... params) {
		return CActivation.requestBody(url);
	}

	@Override
	protected final void onPostExecute(String body) {
		activation.handleServerResponse(body);
	}
}
