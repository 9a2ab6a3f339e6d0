/*
 * Checks the ad popup two ways. End to end, a tap in a running game makes a popup appear whose
 * WebView holds the ad page, and each link on that page starts a view intent. In isolation, raw
 * AdResponseTask answers go straight to an AdPopup subclass that records each outcome. The second
 * test depends on call order, because later popups read the SharedPreferences that the earlier
 * UPDATE answer wrote.
 */
package syronor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServerStandIn;
import syronor.togabito.GameHost;
import syronor.togabito.NovelGameActivity;

@RunWith(RobolectricTestRunner.class)
public class AdPopupTest {

	/** Job 26: the title's news icon asks for the ad; the popup's WebView loads the ad server's page and its links open. */
	@Test
	public void titleAdPopupLoadsPageAndLinksStartIntents() throws Exception {
		// The ad server is started before the game host is built, because the page URL is later
		// fetched over the network by the test itself.
		AdServerStandIn.start();
		GameHost host = new GameHost(960, 640);
		// The back key and 31 drawn frames move the game along before the tap; (20, 600) lies near
		// the lower left of the 960x640 surface.
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.frames(31);
		// The field is static, so it is reset to 0 here; the later check for 50 then proves the
		// value was set during this test.
		NovelGameActivity.adHeight = 0;
		host.tap(20, 600);
		// Polls up to 500 times, 10 ms apart (about 5 s). Each pass draws one frame, so GL-queued
		// work and posted UI tasks run, until Robolectric records a popup.
		for (int i = 0; i < 500 && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null; i++) {
			Thread.sleep(10);
			host.frames(1);
		}
		assertEquals(50, NovelGameActivity.adHeight);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		// The popup's content view is a ViewGroup whose first child is the WebView.
		WebView web = (WebView) ((ViewGroup) window.getContentView()).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://www.adserver.example/ad/" + AdServerStandIn.PAGE, page);
		// Fires the client's load-success callbacks and drains the main looper; a plain page load
		// must start no activity, only a followed link may.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(host.activity).getNextStartedActivity());

		// the player taps each link of the page the WebView shows
		String html;
		// The page is read directly, so the test knows which links the WebView is showing.
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Each double-quoted href value counts as one link, and the page must hold exactly two.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		int links = 0;
		while (link.find()) {
			// Calling onPageStarted with the link acts as the WebView navigating to it; the client
			// must turn it into an ACTION_VIEW intent carrying the same URL.
			shadowOf(web).getWebViewClient().onPageStarted(web, link.group(1), null);
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(link.group(1), intent.getDataString());
			links++;
		}
		assertEquals(2, links);
		host.controller.pause().stop().destroy();
	}

	/** UPDATE stores the ad and shows it, OK shows the stored one, a short UPDATE keeps it, anything else means no ad. */
	@Test
	public void adAnswerBranches() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<Integer> shown = new ArrayList<>();
		// The first popup gets OK with nothing stored yet, which records -1. It then gets
		// UPDATE,7,120,spring.html, which records 120 and stores version, height and page name in
		// SYRONOR_ADVER.
		AdPopup first = recording(activity, shown);
		new AdResponseTask(first).onResult("OK");
		new AdResponseTask(first).onResult("UPDATE,7,120,spring.html");
		SharedPreferences prefs = activity.getSharedPreferences("SYRONOR_ADVER", Activity.MODE_PRIVATE);
		assertEquals("7", prefs.getString("ADV_VER_KEY", ""));
		assertEquals(120, prefs.getInt("HIGHT_VER_KEY", 0));
		assertEquals("spring.html", prefs.getString("HTML_NAME_KEY", ""));

		AdPopup cached = recording(activity, shown);
		new AdResponseTask(cached).onResult("OK");
		assertEquals("http://www.adserver.example/ad/spring.html", shadowOf(cached.webView).getLastLoadedUrl());
		// An UPDATE with only a version field is not applied: the stored version stays 7 and the
		// stored 120-high ad is shown again.
		new AdResponseTask(cached).onResult("UPDATE,8");
		assertEquals("7", prefs.getString("ADV_VER_KEY", ""));
		// Trace of shown: OK gives -1, UPDATE gives 120, cached OK gives 120, UPDATE,8 gives 120,
		// an empty answer gives -1, and ERROR gives -1.
		new AdResponseTask(cached).onResult("");
		new AdResponseTask(cached).onResult("ERROR");
		assertEquals("[-1, 120, 120, 120, -1, -1]", shown.toString());
	}

	/** An ad popup that notes each outcome: the ad's height, or -1 for no ad. */
	private static AdPopup recording(Activity activity, List<Integer> shown) {
		// Overrides both outcome callbacks, so each result lands in the caller's list in call
		// order.
		return new AdPopup(activity, "ja") {
			@Override
			public void onLoadFailed() {
				shown.add(-1);
			}

			@Override
			public void onHeightReady(int height) {
				shown.add(height);
			}
		};
	}
}
