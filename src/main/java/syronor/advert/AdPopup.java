/*
 * Holds the shared state for an ad shown in a popup at the bottom of the screen: screen size, the
 * cached ad version, height and HTML file name kept in SharedPreferences, and the views that
 * AdResponseTask builds and the WebView clients adjust. refreshAd either toggles an existing popup
 * or starts a fetch, and destroy tears everything down. onLoadFailed and onHeightReady are empty
 * hooks that subclasses override.
 */
package syronor.advert;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;

public class AdPopup
{
	/**
	 * Only one fetch is kept; a new refreshAd cancels the previous one.
	 */
	private AdFetchTask fetchTask;

	public int adHeight = 0;
	/**
	 * Records the display size first because AdFetchTask sends it in the query. With an active
	 * connection, an existing popup is dismissed if showing or shown again at the bottom if not;
	 * with no popup yet, a new AdResponseTask is started. With no connection, onLoadFailed runs at
	 * once.
	 */
	public final void refreshAd()
	{
		Display disp = this.activity.getWindowManager().getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();

		Log.i("adv_view", "disply_x=" + displayWidth);
		Log.i("adv_view", "disply_y=" + displayHeight);

		ConnectivityManager conMan;

		conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info != null && info.isConnected())
		{

			if (popup != null)
			{
				if (popup.isShowing())
				{
					popup.dismiss();
				}
				else
				{
					popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}
			}
			else
			{
				if (fetchTask != null)
				{
					fetchTask.cancelRequest();
					fetchTask = null;
				}

				fetchTask = new AdResponseTask(this);
				if (fetchTask != null)
				{
					fetchTask.execute("start");
				}
			}

		}
		else
		{
			onLoadFailed();
		}
	}

	/**
	 * Called when there is no network, the fetch failed, or the reply could not be used.
	 */
	public void onLoadFailed()
	{
	}

	/**
	 * Called with adHeight each time the popup has been set up and shown.
	 */
	public void onHeightReady(int height)
	{
	}

	/**
	 * Cancels the fetch and dismisses the popup before releasing its views; each part is
	 * null-checked and cleared, so a repeated call skips what is already gone.
	 */
	public final void destroy()
	{

		if (fetchTask != null)
		{
			fetchTask.cancelRequest();
			fetchTask = null;
		}
		if (popup != null)
		{
			if (popup.isShowing())
			{
				popup.setBackgroundDrawable(null);
				popup.dismiss();
			}
			popup = null;
		}

		if (rootLayout != null)
		{
			releaseViews(rootLayout);
			rootLayout = null;
		}
		if (progressContainer != null)
		{
			releaseViews(progressContainer);
			progressContainer = null;
		}
		if (outerLayout != null)
		{
			releaseViews(outerLayout);
			outerLayout = null;
		}
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
		if (this.progressBar != null)
		{
			this.progressBar = null;
		}
		System.gc();
	}

	/**
	 * Clears image drawables and backgrounds depth-first through every child view.
	 */
	private static void releaseViews(View view)
	{
		if (view != null)
		{
			if (view instanceof ImageButton)
			{
				((ImageButton) view).setImageDrawable(null);
			}
			else if (view instanceof ImageView)
			{
				((ImageView) view).setImageDrawable(null);
			}
			view.setBackgroundDrawable(null);
			if (view instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup) view;
				int cnt = group.getChildCount();
				for (int i = 0; i < cnt; i++)
				{
					releaseViews(group.getChildAt(i));
				}
			}
		}
	}

	PopupWindow popup;

	WebView webView;
	WebViewClient webViewClient;
	WebChromeClient chromeClient;
	int displayWidth;
	int displayHeight;
	RelativeLayout rootLayout;
	LinearLayout progressContainer;
	LinearLayout outerLayout;
	ProgressBar progressBar;

	Activity activity;
	String language;

	String packageName = "";
	String adVersion = "";
	String deviceModel = "";
	String htmlName = "";

	/**
	 * Height last used for the spinner container; written by AdChromeClient and AdWebViewClient.
	 */
	int webHeight = 0;

	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public AdPopup(Activity activity, String language)
	{
		this.activity = activity;
		this.language = language;
		// On first use the stored values default to "" and 0.
		prefs = activity.getSharedPreferences("SYRONOR_ADVER", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		adVersion = prefs.getString("ADV_VER_KEY", "");
		adHeight = prefs.getInt("HIGHT_VER_KEY", 0);
		htmlName = prefs.getString("HTML_NAME_KEY", "");
		packageName = this.activity.getPackageName();

		try
		{
			// Encoded because the model name goes into a query string; on failure deviceModel
			// stays "".
			this.deviceModel = java.net.URLEncoder.encode(Build.MODEL, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.d("error", e + "");
		}
	}

}
