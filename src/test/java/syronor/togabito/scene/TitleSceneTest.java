package syronor.togabito.scene;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AdServerStandIn;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;
import syronor.togabito.support.SaveData;

public class TitleSceneTest extends TitleFixture {
	/** Job 4: a first launch shows the logo, runs the silent purchase check, then the house ad with
	 * its mail-magazine link; leaving it plays the opening movie from the data folder, and a tap on
	 * the movie brings the title. */
	@Test
	public void openingShowsLogoAdMovieThenTitle() throws Exception {
		host.activity.getSharedPreferences("TOGABITO", 0).edit().putBoolean("FIRST_CHECK", false)
				.putBoolean("OPENING", true).commit();
		SaveData.loadSettings();
		TitleScene logo = new TitleScene(host.activity, host.view);
		host.view.changeScene(logo, true);
		host.frames(60);
		assertEquals("", shadowOf(host.activity).getNextStartedActivity().getStringExtra("SYRONOR_ITEM_ID"));
		assertTrue(find(logo, MailLinkButton.class).isEmpty());
		host.frames(1);
		tap(find(logo, MailLinkButton.class).get(0));
		assertEquals("https://www.publisher.example/mailmagazine/smp/index.php?lang=ja&pname=pay.kemco.togabito",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		host.frames(1);
		VideoView movie = (VideoView) ((ViewGroup) ((ViewGroup) host.view.getParent()).getChildAt(0)).getChildAt(0);
		assertEquals(host.activity.getFilesDir() + "/togabito_vga", shadowOf(movie).getVideoPath());
		movie.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		host.frames(32);
		assertTrue(host.current() instanceof TitleMenuScene);
		assertTrue(SaveData.firstCheck);
	}

	/** Job 5: on the grid title D-pad keys pick OPTION and ENTER opens it; BACK there returns; BACK on
	 * the title asks whether to quit, and the dialog's second button closes it. */
	@Test
	public void gridTitleOpensOptionsAndExitDialog() throws Exception {
		TitleMenuScene title = title();
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(1, find(title, GridStartButton.class).size());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		host.frames(31);
		assertTrue(host.current() instanceof OptionsScene);
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
		assertTrue(host.current() == title);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(title.exitDialogShown);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_ENTER);
		host.frames(1);
		assertFalse(title.exitDialogShown);
		assertTrue(find(title, ExitConfirmDialog.class).isEmpty());
	}

	/** The news icon turns the ad feed on: the close tab comes down above the loaded ad, and a tap on
	 * it turns the feed off again. */
	@Test
	public void newsIconAndCloseTab() throws Exception {
		AdServerStandIn.start();
		TitleMenuScene title = title();
		host.tap(20, 600);
		for (int i = 0; i < 500 && title.closeTab.y < 0; i++) {
			Thread.sleep(10);
			host.frames(1);
		}
		assertTrue(title.closeTab.y > 0);
		tap(title.closeTab);
		assertTrue(SaveData.feedDisabled);
		assertNull(title.closeTab);
	}

	/** The layout follows global flags 0, 1 and 2; buy buttons show while not activated; LEFT
	 * enters the side menu and RIGHT leaves it; CHECK asks the activity for the purchase check and
	 * keeps the title. */
	@Test
	public void layoutsFollowGlobalFlags() throws Exception {
		TitleMenuScene grid = title();
		assertNull(grid.itemActions[0]);
		TitleMenuItem[] carousel = {TitleMenuItem.START, TitleMenuItem.CONTINUE, TitleMenuItem.HELP, TitleMenuItem.OPTION,
				TitleMenuItem.EXTRA, TitleMenuItem.ENDING, TitleMenuItem.GALLERY, TitleMenuItem.TOI, TitleMenuItem.CHECK, null};
		FlagStore.setFlag(FlagScope.GLOBAL, 0, true);
		SaveData.activate = false;
		TitleMenuScene mode1 = new TitleMenuScene(host.activity, host.view);
		host.view.changeScene(mode1, true);
		assertEquals(asList(carousel), asList(mode1.itemActions));
		assertEquals(TitleMenuItem.CONTINUE, mode1.itemActions[mode1.selectedIndex]);
		tap(find(mode1, BuyButton.class).get(0));
		host.frames(1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(mode1.inSubMenu);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.frames(1);
		assertFalse(mode1.inSubMenu);

		FlagStore.setFlag(FlagScope.GLOBAL, 1, true);
		FlagStore.setFlag(FlagScope.GLOBAL, 2, true);
		SaveData.activate = true;
		TitleMenuScene mode2 = new TitleMenuScene(host.activity, host.view);
		host.view.changeScene(mode2, true);
		assertEquals(TitleMenuItem.RULE, mode2.itemActions[2]);
		assertEquals(TitleMenuItem.CHECK, mode2.itemActions[9]);
		assertTrue(find(mode2, BuyButton.class).isEmpty());
		assertTrue(choose(mode2, TitleMenuItem.CHECK) == mode2);
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(pay.kemco.togabito.R.string.check_dialog), shadowOf(check).getMessage().toString());
	}

	/** Job 6: with global flag 42 START opens the chapter select, one button per chapter flag and no
	 * debug buttons in a release build; a chapter plays after the fade. Debuggable builds add four. */
	@Test
	public void startOpensChapterSelectUnderFlag42() throws Exception {
		TitleMenuScene title = title(0, 42, 43, 45);
		ChapterMenu chapters = (ChapterMenu) choose(title, TitleMenuItem.START);
		List<ChapterButton> buttons = find(chapters, ChapterButton.class);
		assertEquals(3, buttons.size());
		assertTrue(find(chapters, DebugChapterButton.class).isEmpty());
		tap(buttons.get(1));
		host.frames(120);
		assertTrue(host.current() == chapters);
		host.frames(1);
		assertEquals("chapter_02", scriptOf(host.current()));

		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ChapterMenu debug = new ChapterMenu(host.activity, host.view);
		host.view.changeScene(debug, true);
		for (Class<?> c : asList(DebugChapterButton.class, DebugChapter2Button.class, DebugChapter3Button.class,
				UnlockAllButton.class)) {
			assertEquals(1, find(debug, c).size());
		}
	}
}
