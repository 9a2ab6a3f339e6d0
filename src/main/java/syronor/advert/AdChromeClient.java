/*
 * Rebuilds the loading-spinner overlay whenever the ad WebView's measured height changes while a
 * page loads, so the transparent container around the spinner always matches the WebView's current
 * height. It reads and replaces the shared AdPopup fields webHeight, progressContainer and
 * progressBar, which AdResponseTask creates first and AdWebViewClient also rebuilds.
 */
package syronor.advert;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

final class AdChromeClient extends WebChromeClient
{
	private AdPopup popup;

	AdChromeClient(AdPopup popup)
	{
		super();
		this.popup = popup;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress)
	{
		Log.i("html", "onProgressChanged");
		// Rebuilds only when the height changes, so repeated progress callbacks leave the views
		// alone; e.g. webHeight 0 and a measured height of 150 px gives a new 150 px tall
		// container.
		if (popup.webHeight != popup.webView.getHeight())
		{
			popup.webHeight = popup.webView.getHeight();

			// The old container is detached from outerLayout before it is replaced, which needs
			// outerLayout to have been built already.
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
		}
	}

}
