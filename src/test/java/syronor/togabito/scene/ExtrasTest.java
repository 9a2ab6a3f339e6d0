package syronor.togabito.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import syronor.togabito.support.SaveData;

public class ExtrasTest extends TitleFixture {
	/** Job 14: GALLERY shows the pictures of global flags 52..56; RIGHT slides to the next, a tap hides
	 * and shows the controls, and the close button returns to the title. */
	@Test
	public void galleryShowsUnlockedPictures() throws Exception {
		TitleMenuScene title = title(0, 52, 54);
		GalleryScene gallery = (GalleryScene) choose(title, TitleMenuItem.GALLERY);
		List<?> pictures = ReflectionHelpers.getField(gallery, "images");
		assertEquals(2, pictures.size());
		assertSame(pictures.get(0), gallery.centerSlot.currentFrame());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.frames(9);
		assertSame(pictures.get(1), gallery.centerSlot.currentFrame());
		assertEquals(0, gallery.centerSlot.x, 0);
		GalleryCloseButton close = find(gallery, GalleryCloseButton.class).get(0);
		host.tap(480, 300);
		host.frames(1);
		assertEquals(-10, close.y, 0);
		host.tap(480, 300);
		assertEquals(20, close.y, 0);
		tap(close);
		host.frames(31);
		assertSame(title, host.current());
	}

	/** Job 15: ENDING lists the dead ends of global flags 10..19; BACK returns to a new title, and an
	 * entry replays its script in demo mode. */
	@Test
	public void deadEndListReplaysInDemoMode() throws Exception {
		TitleMenuScene title = title(0, 10, 12);
		DeadListMenu list = (DeadListMenu) choose(title, TitleMenuItem.ENDING);
		List<DeadListEntryButton> entries = find(list, DeadListEntryButton.class);
		assertEquals(2, entries.size());
		key(KeyEvent.KEYCODE_BACK);
		host.frames(32);
		title = (TitleMenuScene) host.current();
		list = (DeadListMenu) choose(title, TitleMenuItem.ENDING);
		tap(find(list, DeadListEntryButton.class).get(1));
		host.frames(31);
		ScriptScene replay = (ScriptScene) host.current();
		assertEquals("dead_list_03", scriptOf(replay));
		assertTrue(replay.demoMode);
	}

	/** Job 16: EXTRA lists five stories; a bought one is read after the fade, one not bought offers its
	 * purchase, whose confirmation asks the activity for that item. */
	@Test
	public void extraStoriesReadOrOfferPurchase() throws Exception {
		SaveData.episode1 = true;
		SaveData.saveSettings();
		TitleMenuScene title = title(0);
		StoryListScene stories = (StoryListScene) choose(title, TitleMenuItem.EXTRA);
		List<StoryButton> rows = find(stories, StoryButton.class);
		assertEquals(5, rows.size());
		tap(rows.get(1));
		tap(find(stories, PurchaseButton.class).get(0));
		confirm(stories);
		host.frames(1);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.dismiss();

		tap(rows.get(0));
		tap(find(stories, PurchaseButton.class).get(0));
		host.frames(121);
		assertEquals("unlock_01", scriptOf(host.current()));
	}

	/** Job 17: the credits roll every line of script/credit.txt, a tap speeds them up, and they return
	 * to the scene that called them. */
	@Test
	public void creditsRollAndReturn() throws Exception {
		TitleMenuScene title = title();
		CreditScene credits = new CreditScene(host.activity, host.view, null);
		host.view.changeScene(credits);
		host.frames(31);
		host.tap(480, 320);
		for (int i = 0; i < 3000 && host.current() == credits; i++) {
			host.frames(1);
		}
		assertSame(title, host.current());
		int lines = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(host.activity.getAssets().open("script/credit.txt"), "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			lines += line.startsWith("//") ? 0 : 1;
		}
		assertEquals(lines, ((List<?>) ReflectionHelpers.getField(credits, "activeSprites")).size());
	}
}
