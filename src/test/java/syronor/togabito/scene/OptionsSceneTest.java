package syronor.togabito.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;
import syronor.togabito.support.SaveData;

public class OptionsSceneTest extends TitleFixture {
	/** OPTION on the grid title: ENTER builds the grid, a key picks START, RIGHT moves to OPTION. */
	private OptionsScene options() throws Exception {
		title();
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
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
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.frames(1);
		host.tap(745, 119);
		host.tap(745, 189);
		host.tap(745, 259);
		assertEquals(0, SaveData.messageSpeed);
		assertEquals(1, SaveData.autoSpeed);
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
		assertTrue(host.current() instanceof TitleMenuScene);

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
		tap(find(options, InitDataButton.class).get(0));
		confirm(options);
		host.frames(31);
		assertTrue(host.current() instanceof TitleMenuScene);
		assertFalse(SaveData.isSlotActive(3));
		assertFalse(FlagStore.getFlag(FlagScope.GLOBAL, 52));
		assertEquals(4, SaveData.bgmVolume);

		OptionsScene inGame = new OptionsScene(host.activity, host.view, false);
		host.view.changeScene(inGame, true);
		assertTrue(find(inGame, InitDataButton.class).isEmpty());
	}
}
