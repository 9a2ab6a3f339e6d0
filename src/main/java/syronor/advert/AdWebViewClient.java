/*
 * Controls the spinner overlay and navigation for the ad WebView. Pages under the ad server's
 * address load inside the WebView, with the spinner container rebuilt to the WebView's height and
 * made visible. Any other address stops loading and opens through an ACTION_VIEW intent. The
 * overlay is hidden when a page finishes or fails.
 */
package syronor.advert;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

final class AdWebViewClient extends WebViewClient
{
	private AdPopup popup;

	AdWebViewClient(AdPopup popup)
	{
		super();
		this.popup = popup;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		Log.i("html", "Finish");
		// GONE also removes the overlay from layout, so it takes no space.
		popup.outerLayout.setVisibility(View.GONE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false lets the WebView load every link itself; links outside the ad server are
		// sent elsewhere in onPageStarted.
		return false;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		String START_URL = "http://www.adserver.example/ad/";

		Log.i("html", "Started");
		Log.i("html", "Width" + " = " + popup.webView.getWidth());
		Log.i("html", "Height" + " = " + popup.webView.getHeight());

		// 広告サーバー以外のURLは外部のブラウザで開く
		if (url.startsWith(START_URL))
		{
			int height;
			// Before the first layout the height is 0, so WRAP_CONTENT is used instead; after
			// layout at 150 px the container becomes 150 px tall.
			if (popup.webView.getHeight() == 0)
			{
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			else
			{
				height = popup.webView.getHeight();
			}
			popup.webHeight = height;

			popup.outerLayout.removeView(popup.progressContainer);

			popup.progressContainer.removeView(popup.progressBar);

			popup.progressContainer = null;

			popup.progressContainer = new LinearLayout(popup.activity);// プログレスバー用レイアウトクラス
			LayoutParams progressContainerParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, popup.webHeight);// 画面サイズを設定

			popup.progressContainer.setLayoutParams(progressContainerParams);// 画面サイズを設定
			popup.progressContainer.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明色を設定

			popup.progressContainer.setGravity(Gravity.CENTER);// CENTER＝中性

			popup.progressBar = null;

			popup.progressBar = new ProgressBar(popup.activity);
			popup.progressBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
			LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			popup.progressBar.setLayoutParams(progressParams);
			popup.progressContainer.addView(popup.progressBar);

			popup.outerLayout.addView(popup.progressContainer);
			popup.outerLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Stops the load before handing the address to another app, so the WebView keeps the
			// ad.
			popup.webView.stopLoading();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			popup.activity.startActivity(intent);
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		Log.i("html", "error");

		// Hides the spinner so it does not stay over a page that failed to load.
		popup.outerLayout.setVisibility(View.GONE);
	}

}
