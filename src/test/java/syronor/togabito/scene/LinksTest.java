package syronor.togabito.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import syronor.sample.pac.inapp.BillingPrefs;
import syronor.togabito.support.SaveData;

public class LinksTest extends TitleFixture {
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void agree() {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 27 at the title: TOI opens the contact form with the app id and the user key; with no ad,
	 * the news icon brings the house splash, whose mail-magazine link opens and whose tap closes it. */
	@Test
	public void titleLinksStartTheirIntents() throws Exception {
		host.activity.getSharedPreferences("syronorPref", 0).edit().putString("SYRONOR_ID", "id7").commit();
		new BillingPrefs(host.activity, host.activity.getPackageName()).setUuid("u9");
		TitleMenuScene title = title(0);
		assertTrue(choose(title, TitleMenuItem.TOI) == title);
		Uri form = started().getData();
		assertEquals(host.activity.getAppId(), form.getQueryParameter("app_id"));
		assertEquals("id7u9", form.getQueryParameter("info"));

		ConnectivityManager net = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		host.tap(20, 600);
		host.frames(1);
		MailMagazineButton mail = find(title, MailMagazineButton.class).get(0);
		assertFalse(SaveData.feedDisabled);
		tap(mail);
		assertEquals("https://www.publisher.example/mailmagazine/smp/index.php?lang=ja&pname=pay.kemco.togabito",
				started().getDataString());
		host.tap(100, 100);
		assertTrue(find(title, SplashButton.class).isEmpty());
		assertTrue(find(title, MailMagazineButton.class).isEmpty());
	}

	/** Job 27's prompts: the website prompt of the extra stories, the review prompt, the options'
	 * market link, MENU on the house ad and the au store link each start their view intent. */
	@Test
	public void promptsAndStoreLinksStartTheirIntents() throws Exception {
		TitleMenuScene title = title(0);
		assertTrue(choose(title, TitleMenuItem.EXTRA) instanceof StoryListScene);
		key(KeyEvent.KEYCODE_MENU);
		host.frames(1);
		agree();
		assertTrue(started().getDataString().startsWith("http://games.example/link/title.php?t=sp"));

		host.activity.showReviewPrompt();
		host.frames(1);
		agree();
		assertEquals("market://details?id=syronor.togabito", started().getDataString());

		new MarketButton(null, 0, 0, null, 0).onRelease();
		assertEquals("market://details?id=syronor.togabito", started().getDataString());

		SaveData.firstCheck = false;
		TitleScene logo = new TitleScene(host.activity, host.view);
		host.view.changeScene(logo, true);
		host.frames(61);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("http://store.example/app/index.php", started().getDataString());
		new StoreLinkButton(logo, 0, 0, null, 0).onTap();
		assertEquals("auonemkt://details?id=YOUR_APP_ID", started().getDataString());
		assertNull(started());
	}
}
