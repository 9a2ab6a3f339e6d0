/*
 * Fetches the ad server's version reply on a background thread and hands the body text to onResult
 * on the UI thread. doInBackground builds a fresh HTTP client, puts the AdPopup's version,
 * package, device, language and screen values into the query, and stores the reply in the result
 * field. onPostExecute shuts the client down before calling onResult, which AdResponseTask
 * overrides. The httpClient field is shared between the worker thread and cancelRequest, which
 * AdPopup calls to abort a fetch.
 */
package syronor.advert;

import android.net.Proxy;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class AdFetchTask extends AsyncTask<Object, Void, Object>
{
	/**
	 * Does nothing here; receives the body text, which is "" when the request failed or the status
	 * was 400 or above.
	 */
	public void onResult(String result)
	{
	}

	private HttpClient httpClient;

	private AdPopup popup;

	/**
	 * Starts as "" so onResult never receives null from this class.
	 */
	private String result = "";

	public AdFetchTask(AdPopup popup)
	{
		super();
		this.popup = popup;
	}

	/**
	 * Any status below 400 counts as success and its body is read; lines are joined with no
	 * separator because readLine drops line endings, so "OK\n" becomes "OK". An IOException or an
	 * error status returns "".
	 */
	private String fetchText(String url)
	{
		String response = "";
		try
		{
			Log.i("getData", "try");

			final HttpGet request = new HttpGet(url);
			final HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST)
			{
				// Status OK
				Log.i("getData", "access" + httpResponse.getStatusLine().getStatusCode());
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				StringBuilder buf = new StringBuilder();
				while ((line = reader.readLine()) != null)
				{
					buf.append(line);
				}
				response = buf.toString();
				is.close();
			}
		}
		catch (IOException e)
		{
			Log.d("error", e + "");
		}

		return response;
	}

	/**
	 * Does nothing when no client exists; afterwards the field is null, so a second call also does
	 * nothing.
	 */
	public final void cancelRequest()
	{
		if (httpClient != null)
		{
			// Cancelled first, so that a fetch failing on the closed client ends as cancelled.
			cancel(true); // Interruptの呼び出し
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		Log.i("ad_notificationService", "doInBackground");

		// Discards any client left from an earlier run before creating the new one.
		cancelRequest();

		httpClient = new DefaultHttpClient();
		final HttpParams httpParams = httpClient.getParams();
		// Connect and read timeouts are both 30000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		// check proxy
		String proxyHost = Proxy.getDefaultHost();
		// getDefaultHost is null when no system proxy is set, and then the request goes direct.
		if (proxyHost != null)
		{
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, Proxy.getDefaultPort()));
		}

		DisplayMetrics outMetrics = new DisplayMetrics();
		// ディスプレイ情報を取得するクラスを生成(Disp)
		Display disp = this.popup.activity.getWindowManager().getDefaultDisplay();
		// ディスプレイ情報(Display)からディスプレイの解像度情報を取得
		disp.getMetrics(outMetrics);
		float scale = outMetrics.scaledDensity;

		// Only deviceModel is URL-encoded (in the AdPopup constructor); adVersion is "" until a
		// reply has been stored.
		final String url = "http://www.adserver.example/ad/get_ver.php?v=" + this.popup.adVersion + "&pname=" + this.popup.packageName
				+ "&dev=" + this.popup.deviceModel + "&la=" + this.popup.language + "&y=" + this.popup.displayWidth + "&t="
				+ this.popup.displayHeight + "&dp=" + scale;

		Log.i("createPopAdv", url);

		result = fetchText(url);

		Log.i("returnStr = ", result);

		return null;
	}

	@Override
	protected void onPostExecute(Object unused)
	{
		Log.i("onPostExecute", "onPostExecute");
		// Runs on the UI thread, so onResult can build views.
		cancelRequest();
		onResult(result);
	}
}
