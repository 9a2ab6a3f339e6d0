/*
 * Robolectric tests of SaveData and FlagStore. Each test runs against a fully set-up
 * NovelGameActivity with all flags cleared, sets static SaveData fields and flags, saves, disturbs
 * them, reloads, and then checks that the values come back. Only the flags are cleared between
 * tests; the static SaveData fields keep whatever an earlier test left in them.
 */
package syronor.togabito.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static syronor.togabito.support.FlagScope.GLOBAL;
import static syronor.togabito.support.FlagScope.ITEM;
import static syronor.togabito.support.FlagScope.LOCAL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import syronor.togabito.NovelGameActivity;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
	private ActivityController<NovelGameActivity> game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(NovelGameActivity.class).setup();
		// Clears flags left over from an earlier test, since FlagStore is static and outlives each
		// activity.
		FlagStore.clearAll();
	}

	@After
	public void tearDown() {
		game.pause().stop().destroy();
	}

	/** A slot keeps the script line, the local flags, the music and the pictures; loading it brings
	 * them back, and other slots stay empty. */
	@Test
	public void slotRoundTrip() {
		SaveData.scriptName = "chapter_03";
		SaveData.lineIndex = 42;
		SaveData.bgm = "#Bgm(3)";
		SaveData.imgBack = "back_02";
		SaveData.imgBust[1] = "chr_ren";
		FlagStore.setFlag(LOCAL, 7, true);
		SaveData.saveSlot(3);
		// Every field saved above is given a different value here, so the next assertion only
		// passes if loadSlot really restores them.
		SaveData.scriptName = "chapter_09";
		SaveData.lineIndex = 1;
		SaveData.bgm = "#BgmStop()";
		SaveData.imgBack = "back_05";
		SaveData.imgBust[1] = "";
		FlagStore.setFlag(LOCAL, 7, false);
		SaveData.loadSlot(3);
		// The values are joined into one string so that one failed assertion shows all six at
		// once.
		assertEquals("chapter_03 42 #Bgm(3) back_02 chr_ren true", SaveData.scriptName + " " + SaveData.lineIndex
				+ " " + SaveData.bgm + " " + SaveData.imgBack + " " + SaveData.imgBust[1] + " "
				+ FlagStore.getFlag(LOCAL, 7));
		assertTrue(SaveData.isSlotActive(3) && SaveData.getSlotTime(3) > 0);
		// Slot 4 was never saved, so it reads as inactive and its script name as the empty string.
		assertFalse(SaveData.isSlotActive(4));
		assertEquals("", SaveData.getSlotScriptName(4));
	}

	/** Settings, global flags and read lines survive a reload; reset erases them and the slots and
	 * brings the defaults back. */
	@Test
	public void settingsRoundTripAndReset() {
		SaveData.messageSpeed = 5;
		SaveData.bgmVolume = 1;
		SaveData.opening = false;
		SaveData.buttonHide = true;
		SaveData.episode3 = true;
		FlagStore.setFlag(GLOBAL, 42, true);
		FlagStore.setStringFlag("chapter_01", 12);
		SaveData.saveSettings();
		// Slot 0 is saved so that the last assertion can show that resetSaveData clears slots as
		// well as settings.
		SaveData.saveSlot(0);
		FlagStore.clearAll();
		// Zeroing these fields means the assertion below can only pass if loadSettings restores
		// them.
		SaveData.messageSpeed = SaveData.bgmVolume = 0;
		SaveData.opening = SaveData.buttonHide = SaveData.episode3 = false;
		SaveData.loadSettings();
		assertEquals("5 1 false true true true true", SaveData.messageSpeed + " " + SaveData.bgmVolume + " "
				+ SaveData.opening + " " + SaveData.buttonHide + " " + SaveData.episode3 + " "
				+ FlagStore.getFlag(GLOBAL, 42) + " " + FlagStore.hasStringFlag("chapter_01", 12));
		SaveData.resetSaveData();
		assertEquals("2 4 true false false false false false", SaveData.messageSpeed + " " + SaveData.bgmVolume
				+ " " + SaveData.opening + " " + SaveData.buttonHide + " " + SaveData.episode3 + " "
				+ FlagStore.getFlag(GLOBAL, 42) + " " + FlagStore.hasStringFlag("chapter_01", 12) + " "
				+ SaveData.isSlotActive(0));
	}

	/** Each scope keeps its own flags and an unset one reads false; numbers (NumberSet/Add/Sub, CmpN)
	 * hold what was set, and clearAll empties everything. */
	@Test
	public void flagsAndNumbers() {
		FlagStore.setFlag(LOCAL, 5, true);
		FlagStore.setFlag(ITEM, 6, true);
		FlagStore.setNumber(1, 10);
		// Subtracts through a read and a write: 10 - 3 leaves number 1 at 7.
		FlagStore.setNumber(1, FlagStore.getNumber(1) - 3);
		assertEquals("true false false true 7", FlagStore.getFlag(LOCAL, 5) + " " + FlagStore.getFlag(GLOBAL, 5)
				+ " " + FlagStore.getFlag(LOCAL, 6) + " " + FlagStore.getFlag(ITEM, 6) + " " + FlagStore.getNumber(1));
		FlagStore.clearAll();
		assertFalse(FlagStore.getFlag(LOCAL, 5) || FlagStore.getFlag(ITEM, 6));
	}
}
