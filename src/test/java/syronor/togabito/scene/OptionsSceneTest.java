package syronor.togabito.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static syronor.togabito.scene.TitleSceneTest.find;
import static syronor.togabito.scene.TitleSceneTest.key;
import static syronor.togabito.scene.TitleSceneTest.tap;
import static syronor.togabito.scene.TitleSceneTest.title;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.togabito.GameHost;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;
import syronor.togabito.support.SaveData;

@RunWith(RobolectricTestRunner.class)
public class OptionsSceneTest {
	private GameHost host;

	@Before
	public void setUp() {
		FlagStore.clearAll();
		host = new GameHost(960, 640);
	}

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
	}

	/** OPTION on the grid title: ENTER builds the grid, a key picks START, RIGHT moves to OPTION. */
	private OptionsScene options() throws Exception {
		title(host);
		key(host, KeyEvent.KEYCODE_ENTER);
		key(host, KeyEvent.KEYCODE_DPAD_DOWN);
		key(host, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(host, KeyEvent.KEYCODE_ENTER);
		host.frames(31);
		return (OptionsScene) host.current();
	}

	/** Job 13: a tap, a drag and the D-pad move the sliders, taps flip the toggles, and leaving with
	 * BACK saves them for the next start. */
	@Test
	public void optionsChangeAndPersist() throws Exception {
		OptionsScene options = options();
		host.tap(380, 140);
		MotionEvent at = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 140, 340, 0);
		host.view.onScroll(at, at, 0, 0);
		key(host, KeyEvent.KEYCODE_DPAD_DOWN);
		key(host, KeyEvent.KEYCODE_DPAD_DOWN);
		key(host, KeyEvent.KEYCODE_DPAD_RIGHT);
		host.frames(1);
		host.tap(745, 119);
		host.tap(745, 189);
		host.tap(745, 259);
		assertEquals(0, SaveData.messageSpeed);
		assertEquals(1, SaveData.autoSpeed);
		key(host, KeyEvent.KEYCODE_BACK);
		host.frames(31);
		assertTrue(host.current() instanceof TitleScene2);

		FlagStore.clearAll();
		SaveData.bgmVolume = 4;
		SaveData.vibration = true;
		SaveData.loadSettings();
		assertEquals(0, SaveData.messageSpeed);
		assertEquals(1, SaveData.autoSpeed);
		assertEquals(1, SaveData.bgmVolume);
		assertFalse(SaveData.vibration);
		assertTrue(FlagStore.getFlag(FlagScope.GLOBAL, 41));
		assertTrue(SaveData.opening);
	}

	/** Reset all data, offered by the title's options only, clears slots, flags and settings after
	 * its confirm dialog and starts a fresh title. */
	@Test
	public void resetAllDataFromTitleOptions() throws Exception {
		SaveData.scriptName = "chapter_00";
		SaveData.saveSlot(3);
		FlagStore.setFlag(FlagScope.GLOBAL, 52, true);
		SaveData.bgmVolume = 1;
		SaveData.saveSettings();
		OptionsScene options = options();
		tap(host, find(options, InitDataButton.class).get(0));
		for (TexturedSprite b : find(options, TexturedSprite.class)) {
			if (b.getClass().getSimpleName().equals("PrimaryButton")) {
				tap(host, b);
			}
		}
		host.frames(31);
		assertTrue(host.current() instanceof TitleScene2);
		assertFalse(SaveData.isSlotActive(3));
		assertFalse(FlagStore.getFlag(FlagScope.GLOBAL, 52));
		assertEquals(4, SaveData.bgmVolume);

		OptionsScene inGame = new OptionsScene(host.activity, host.view, false);
		host.view.changeScene(inGame, true);
		assertTrue(find(inGame, InitDataButton.class).isEmpty());
	}
}
