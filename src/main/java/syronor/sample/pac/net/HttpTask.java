/*
 * A subclass supplies onResult. The caller builds it with a URL and the POST flag, adds
 * parameters, then calls execute; the arguments given to execute are ignored. cancel and stop both
 * cancel with interruption.
 */
package syronor.sample.pac.net;

import android.content.Context;
import android.net.Proxy;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One request to the game server on a worker thread: a GET, or a POST of the added parameters as
 * a form. The body of the answer goes to onResult on the UI thread; "" when the request failed.
 */
public abstract class HttpTask extends AsyncTask<String, Void, String> {

	private final String url;
	private final boolean post;
	/**
	 * Sent only for a POST; parameters added to a GET task are ignored.
	 */
	private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public HttpTask(Context context, String url, boolean post) {
		this.url = url;
		this.post = post;
	}

	public final void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so onResult is not
	 * called.
	 */
	public final void cancel() {
		cancel(true);
	}

	public final void stop() {
		cancel();
	}

	@Override
	protected final String doInBackground(String... args) {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// Connect and read timeouts of 10 s each; a timeout ends in the catch and the task returns
		// "".
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		// check proxy
		if (Proxy.getDefaultHost() != null) {
			// When the system has a default proxy, requests are routed through it.
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
		}
		try {
			// A GET is built first and replaced by a POST with the form body when post is set.
			HttpUriRequest request = new HttpGet(url);
			if (post) {
				HttpPost postRequest = new HttpPost(url);
				postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = postRequest;
			}
			HttpResponse res = client.execute(request);
			// Any status below 400 counts as an answer, its body trimmed. A 404 falls through to
			// "", the same value as a 200 with an empty body.
			if (res.getStatusLine().getStatusCode() < 400) {
				return EntityUtils.toString(res.getEntity(), "UTF-8").trim();
			}
		} catch (Exception e) {
			Log.d("HttpTask", "request failed: " + url + " " + e);
		} finally {
			// Runs on every path, including the successful return.
			client.getConnectionManager().shutdown();
		}
		return "";
	}

	@Override
	protected final void onPostExecute(String result) {
		// Runs on the UI thread with the body, or "" on failure.
		onResult(result);
	}

	public abstract void onResult(String result);
}
