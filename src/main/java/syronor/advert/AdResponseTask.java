/*
 * Turns the server's reply into a shown popup ad. A reply containing "UPDATE" stores the new
 * version, height and HTML file name from its comma fields into AdPopup and SharedPreferences,
 * then builds the views and shows the popup. A reply containing "OK" reuses the cached values if a
 * version was ever stored. Anything else, including the empty reply from a failed fetch, calls
 * onLoadFailed.
 */
package syronor.advert;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

final class AdResponseTask extends AdFetchTask
{
	/**
	 * Same AdPopup as the parent's field, which is private and so not reachable here.
	 */
	private AdPopup popup2;

	AdResponseTask(AdPopup popup)
	{
		super(popup);
		popup2 = popup;

	}

	@Override
	public final void onResult(String result)
	{
		if (result != null)
		{
			// Substring tests: a reply containing both words takes the "UPDATE" path because it is
			// checked first.
			if (result.indexOf("UPDATE") != -1)
			{
				// 成功した場合の処理
				String[] dat = result.split(",", 0);

				// With fewer than four fields nothing is stored, and the popup is built from the
				// cached values.
				if (dat.length > 3)
				{
					popup2.adVersion = dat[1];
					// The third field must be a decimal integer, or Integer.parseInt throws
					// NumberFormatException.
					popup2.adHeight = Integer.parseInt(dat[2]);
					popup2.htmlName = dat[3];

					popup2.prefsEditor.putString("ADV_VER_KEY", popup2.adVersion);
					popup2.prefsEditor.putInt("HIGHT_VER_KEY", popup2.adHeight);
					popup2.prefsEditor.putString("HTML_NAME_KEY", popup2.htmlName);
					// commit writes at once, so the next AdPopup constructor reads these values.
					popup2.prefsEditor.commit();

					Log.i("updataOK", "webHight=" + popup2.adHeight + " dat[2]=" + dat[2] + " dat[3]=" + dat[3]);

					if (popup2.webView != null)
					{
						// Clears the cache of a WebView from an earlier build, because the cache
						// mode below prefers cached pages and would otherwise show the old ad.
						popup2.webView.clearCache(true);
					}
				}

				Log.i("createPopAdv", "start");
				// HTMLファイル名がある場合だけ広告ビューを組み立てる
				if (popup2.htmlName != null && !popup2.htmlName.equals(""))
				{
					// The WebView is added before outerLayout, so the spinner overlay is drawn on
					// top of the page.
					popup2.rootLayout = new RelativeLayout(popup2.activity);
					LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					popup2.rootLayout.setLayoutParams(rootParams);
					popup2.rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
					popup2.rootLayout.setGravity(Gravity.CENTER);

					// プログレスバーを包むレイアウト
					popup2.outerLayout = new LinearLayout(popup2.activity);

					LayoutParams outerParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					popup2.outerLayout.setLayoutParams(outerParams);
					popup2.outerLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
					popup2.outerLayout.setGravity(Gravity.CENTER);

					popup2.progressContainer = new LinearLayout(popup2.activity);// プログレスバー用レイアウトクラス
					LayoutParams progressContainerParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);// 画面サイズを設定
					popup2.progressContainer.setLayoutParams(progressContainerParams);// 画面サイズを設定
					popup2.progressContainer.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明色を設定

					popup2.progressContainer.setGravity(Gravity.CENTER);// CENTER＝中性

					popup2.progressBar = new ProgressBar(popup2.activity);

					popup2.progressBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
					LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					popup2.progressBar.setLayoutParams(p);

					popup2.progressContainer.addView(popup2.progressBar);

					popup2.outerLayout.addView(popup2.progressContainer);

					String url;
					url = "http://www.adserver.example/ad/" + popup2.htmlName;

					popup2.webView = new WebView(popup2.activity);

					popup2.webView.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明色を設定
					// The WebView height is adHeight in pixels, as sent by the server.
					LayoutParams webViewParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, popup2.adHeight);// 画面サイズを設定
					popup2.webView.setLayoutParams(webViewParams);// 画面サイズを設定

					// Webview記述
					popup2.webViewClient = new AdWebViewClient(popup2);// オーバライドクラス
					// Both clients share this AdPopup, so they update the same spinner fields.
					popup2.chromeClient = new AdChromeClient(popup2);// オーバライドクラス

					// html内のjavaSriptを実行させる設定
					popup2.webView.getSettings().setJavaScriptEnabled(true);

					// ワイドビューポートを使う
					popup2.webView.getSettings().setUseWideViewPort(true);
					// キャッシュがあればキャッシュを利用する
					popup2.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

					// 縦スクロールバーを重ねて表示する
					popup2.webView.setVerticalScrollbarOverlay(true);
					// 水平スクロールバーは不可
					popup2.webView.setHorizontalScrollBarEnabled(false);

					// クライアント設定
					popup2.webView.setWebChromeClient(popup2.chromeClient);
					// The clients are set before loadUrl, so the first onPageStarted already
					// reaches AdWebViewClient.
					popup2.webView.setWebViewClient(popup2.webViewClient);

					Log.i("createPopAdv", url);

					popup2.webView.loadUrl(url);

					popup2.rootLayout.addView(popup2.webView);
					// The same view construction appears in the "OK" branch, so a change here must
					// be made there as well.
					popup2.rootLayout.addView(popup2.outerLayout);
				}

				// Created even when no file name was known, in which case its content is whatever
				// rootLayout already held.
				popup2.popup = new PopupWindow(popup2.activity);

				popup2.popup.setBackgroundDrawable(null);
				popup2.popup.setContentView(popup2.rootLayout);

				popup2.popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

				popup2.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

				// The popup fills the width and wraps the height of its content.
				popup2.popup.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popup2.popup.setAnimationStyle(android.R.style.Animation_Translucent);

				popup2.popup.setBackgroundDrawable(popup2.activity.getResources().getDrawable(android.R.drawable.btn_default));

				if (popup2.popup != null)
				{
					if (!popup2.popup.isShowing())
					{
						popup2.popup.showAtLocation(popup2.activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					}
					// onHeightReady is called even if the popup was already showing.
					popup2.onHeightReady(popup2.adHeight);
				}
			}
			else
			{
				if (result.indexOf("OK") != -1)
				{
					// 成功した場合の処理
					if (!popup2.adVersion.equals(""))
					{
						Log.i("createPopAdv", "start");
						// HTMLファイル名がある場合だけ広告ビューを組み立てる
						if (popup2.htmlName != null && !popup2.htmlName.equals(""))
						{
							popup2.rootLayout = new RelativeLayout(popup2.activity);
							LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

							popup2.rootLayout.setLayoutParams(rootParams);
							popup2.rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
							popup2.rootLayout.setGravity(Gravity.CENTER);

							// プログレスバーを包むレイアウト
							popup2.outerLayout = new LinearLayout(popup2.activity);

							LayoutParams outerParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							popup2.outerLayout.setLayoutParams(outerParams);
							popup2.outerLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
							popup2.outerLayout.setGravity(Gravity.CENTER);

							popup2.progressContainer = new LinearLayout(popup2.activity);// プログレスバー用レイアウトクラス
							LayoutParams progressContainerParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);// 画面サイズを設定
							popup2.progressContainer.setLayoutParams(progressContainerParams);// 画面サイズを設定
							popup2.progressContainer.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明色を設定

							popup2.progressContainer.setGravity(Gravity.CENTER);// CENTER＝中性

							popup2.progressBar = new ProgressBar(popup2.activity);

							popup2.progressBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
							LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

							popup2.progressBar.setLayoutParams(p);

							popup2.progressContainer.addView(popup2.progressBar);

							popup2.outerLayout.addView(popup2.progressContainer);

							String url;
							url = "http://www.adserver.example/ad/" + popup2.htmlName;

							popup2.webView = new WebView(popup2.activity);

							popup2.webView.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明色を設定
							LayoutParams webViewParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, popup2.adHeight);// 画面サイズを設定
							popup2.webView.setLayoutParams(webViewParams);// 画面サイズを設定

							// Webview記述
							popup2.webViewClient = new AdWebViewClient(popup2);// オーバライドクラス
							popup2.chromeClient = new AdChromeClient(popup2);// オーバライドクラス

							// html内のjavaSriptを実行させる設定
							popup2.webView.getSettings().setJavaScriptEnabled(true);

							// ワイドビューポートを使う
							popup2.webView.getSettings().setUseWideViewPort(true);
							// キャッシュがあればキャッシュを利用する
							popup2.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

							// 縦スクロールバーを重ねて表示する
							popup2.webView.setVerticalScrollbarOverlay(true);
							// 水平スクロールバーは不可
							popup2.webView.setHorizontalScrollBarEnabled(false);

							// クライアント設定
							popup2.webView.setWebChromeClient(popup2.chromeClient);
							popup2.webView.setWebViewClient(popup2.webViewClient);

							Log.i("createPopAdv", url);

							popup2.webView.loadUrl(url);

							popup2.rootLayout.addView(popup2.webView);
							popup2.rootLayout.addView(popup2.outerLayout);
						}

						popup2.popup = new PopupWindow(popup2.activity);

						popup2.popup.setBackgroundDrawable(null);
						popup2.popup.setContentView(popup2.rootLayout);

						popup2.popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

						popup2.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

						popup2.popup.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						popup2.popup.setAnimationStyle(android.R.style.Animation_Translucent);

						popup2.popup.setBackgroundDrawable(popup2.activity.getResources().getDrawable(android.R.drawable.btn_default));

						if (popup2.popup != null)
						{
							if (!popup2.popup.isShowing())
							{
								popup2.popup.showAtLocation(popup2.activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
							}
							popup2.onHeightReady(popup2.adHeight);
						}
					}
					else
					{
						// 失敗した場合の処理
						popup2.onLoadFailed();
					}
				}
				else
				{
					// 失敗した場合の処理
					popup2.onLoadFailed();
				}
			}
		}
		else
		{
			// 通信に失敗した場合の処理
			popup2.onLoadFailed();
		}
	}
}
