package syronor.togabito.scene;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import syronor.togabito.GameHost;
import syronor.togabito.SoundManager;
import syronor.togabito.Sprite;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;
import syronor.togabito.support.MessageBox;
import syronor.togabito.support.SaveData;

@RunWith(RobolectricTestRunner.class)
public class ScriptSceneTest {
	private GameHost host;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		FlagStore.clearAll();
		host = new GameHost(960, 640);
	}

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
	}

	private void key(int code) {
		host.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private Context context() {
		return host.activity.getApplicationContext();
	}

	private void toTitle() throws Exception {
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
	}

	/**
	 * From the title, puts up a new ScriptScene as START does: on chapter_00, or on the given lines
	 * (the scene keeps chapter_00's name; line 0 is never run, as the first advance steps past it).
	 */
	private ScriptScene play(String... lines) throws Exception {
		toTitle();
		ScriptScene s = new ScriptScene(context(), host.view);
		if (lines.length > 0) {
			ReflectionHelpers.<ScriptLoader>getField(s, "script").parseLabels(new ArrayList<Object>(asList(lines)));
		}
		host.view.changeScene(s);
		SoundManager.pauseBgm();
		host.frames(31);
		assertSame(s, host.current());
		return s;
	}

	private static String last(ScriptScene s) {
		return (String) s.backlogEntries.peekLast();
	}

	/** Taps the screen until the next message is up (the first tap may only end the reveal). */
	private String next(ScriptScene s) throws Exception {
		Object before = s.backlogEntries.peekLast();
		for (int i = 0; i < 3 && s.backlogEntries.peekLast() == before; i++) {
			host.tap(480, 300);
			host.frames(2);
		}
		return last(s);
	}

	/** MENU opens the in-game menu (slid up to y 500); then a tap on the button at x. */
	private void menuButton(int x) throws Exception {
		key(KeyEvent.KEYCODE_MENU);
		host.frames(10);
		host.tap(x, 510);
		host.frames(31);
	}

	private static float channel(Sprite s, String name) {
		return ReflectionHelpers.<Float>getField(s, name);
	}

	/** Job 7: START's scene plays chapter_00, a choice taken with the D-pad, to End: the title. */
	@Test
	public void startPlaysChapterZeroBackToTheTitle() throws Exception {
		ScriptScene s = play();
		boolean chose = false;
		for (int i = 0; i < 60 && !(host.current() instanceof TitleMenuScene); i++) {
			if (!s.uiSprites.isEmpty()) {
				chose = true;
				key(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			key(KeyEvent.KEYCODE_ENTER);
			host.frames(2);
		}
		assertTrue(host.current() instanceof TitleMenuScene);
		assertTrue(chose);
		assertTrue(s.backlogEntries.size() >= 3);
		assertFalse(s.scriptRunning);
	}

	/**
	 * Job 8: a tap advances; RIGHT turns auto on, which advances by itself, and skip (RIGHT again)
	 * is refused on an unseen message and runs through seen ones; a swipe down hides the UI until
	 * a tap; with button hide on, idle buttons slide away until a tap on their strip.
	 */
	@Test
	public void advanceAutoSkipHideAndSlideAway() throws Exception {
		FlagStore.setStringFlag("chapter_00", 7);
		FlagStore.setStringFlag("chapter_00", 10);
		ScriptScene s = play("#L(top)", "#MesSta()", "one", "#MesEnd()", "#MesSta()", "two", "#MesEnd()",
				"#MesSta()", "three", "#MesEnd()", "#MesSta()", "four", "#MesEnd()");
		assertEquals("one\n", last(s));
		SaveData.buttonHide = true;
		host.frames(20);
		assertEquals(4.0, s.menuButton.dy, 0);
		assertTrue(s.menuButton.y > 540);
		host.tap(480, 620);
		host.frames(1);
		assertEquals(540.0, s.menuButton.y, 0);
		assertEquals(0.0, s.menuButton.dy, 0);

		assertEquals("two\n", next(s));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(SkipMode.AUTO, s.autoMode);
		for (int i = 0; i < 90 && !"three\n".equals(last(s)); i++) {
			host.frames(1);
		}
		assertEquals("three\n", last(s));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(SkipMode.SKIP, s.autoMode);
		host.frames(3);
		assertEquals("four\n", last(s));

		host.view.onFling(null, null, 0, 2000);
		assertEquals(UiState.HIDE, s.uiState);
		assertFalse(s.messageWindow.visible);
		assertFalse(s.menuButton.visible);
		assertEquals(SkipMode.NORMAL, s.autoMode);
		host.frames(10);
		host.tap(480, 300);
		host.frames(1);
		assertEquals(UiState.NORMAL, s.uiState);
		assertTrue(s.messageWindow.visible);
		assertTrue(s.menuButton.visible);
	}

	/**
	 * Job 9: MENU opens the menu; its buttons open the help, the save screen (BACK closes it and
	 * the menu) and the options, and the title button, after its dialog, returns to the title.
	 */
	@Test
	public void menuOpensSaveAndOptionsAndReturnsToTitle() throws Exception {
		ScriptScene s = play("#L(top)", "#MesSta()", "one", "#MesEnd()");
		menuButton(110);
		assertTrue(host.current() instanceof HelpScreen);
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
		assertSame(s, host.current());
		menuButton(270);
		assertTrue(((SaveLoadScene) host.current()).saveMode);
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
		assertSame(s, host.current());
		assertEquals(MenuState.HIDE, s.menuPanel.menuState);
		assertEquals(UiState.NORMAL, s.uiState);

		menuButton(590);
		assertTrue(host.current() instanceof OptionsScene);
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
		assertSame(s, host.current());

		key(KeyEvent.KEYCODE_MENU);
		host.frames(10);
		host.tap(750, 510);
		host.frames(1);
		assertTrue(s.menuPanel.busy);
		host.tap(250, 330);
		host.frames(17);
		assertTrue(host.current() instanceof TitleMenuScene);
		assertFalse(s.menuPanel.busy);
	}

	/**
	 * Job 10: a swipe up lists what was said (names in blue); drag and keys scroll it; DOWN at its
	 * end closes it. It keeps the last 50 messages.
	 */
	@Test
	public void backlogListsTheLastFiftyMessages() throws Exception {
		ScriptScene s = play("#L(top)", "#MesName(Ren)", "#MesSta()", "one", "#MesEnd()", "#MesName()",
				"#MesSta()", "two", "2nd line", "#MesEnd()");
		assertEquals("two\n2nd line\n", next(s));
		assertEquals(asList("Ren\none\n", "two\n2nd line\n"), s.backlogEntries);
		assertEquals(asList(Color.rgb(96, 96, 255), -1), s.backlogColors);
		for (int i = 0; i < 50; i++) {
			new BacklogAppendTask(s, host.view, 0, "m" + i).execute();
		}
		assertEquals(50, s.backlogEntries.size());
		assertEquals("m0\n", s.backlogEntries.getFirst());

		host.view.onFling(null, null, 0, -2000);
		host.frames(1);
		assertEquals(UiState.BACKLOG, s.uiState);
		assertEquals(50, ReflectionHelpers.<List<?>>getField(s.backlogPanel, "lines").size());
		assertEquals(-2680.0, ReflectionHelpers.<Double>getField(s.backlogPanel, "scrollOffset"), 0);
		host.view.onScroll(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0),
				MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 400, 400, 0), 0, -300);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(-2360.0, ReflectionHelpers.<Double>getField(s.backlogPanel, "scrollOffset"), 0);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(UiState.NORMAL, s.uiState);
		assertTrue(ReflectionHelpers.<List<?>>getField(s.backlogPanel, "lines").isEmpty());
	}

	/**
	 * Job 11: the help screen lists help_00's entries; the D-pad and ENTER open one with its text
	 * and its picture drawn at 0.4 (a tap enlarges it); RIGHT opens the next entry; the back button
	 * returns to the list, the page tab lists help_01/02, and BACK leaves.
	 */
	@Test
	public void helpOpensEntriesWithPictures() throws Exception {
		FlagStore.setFlag(FlagScope.GLOBAL, 2, true);
		toTitle();
		HelpScreen h = new HelpScreen(context(), host.view, true);
		host.view.changeScene(h);
		host.frames(31);
		List<Object> page = new ArrayList<Object>(h.pageKeys);
		assertEquals(page.size(), h.listPanel.items.size());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_ENTER);
		host.frames(1);
		assertEquals(page.get(0), h.helpKey);
		assertFalse(h.listPanel.scrollEnabled);
		assertFalse(h.textPanel.items.isEmpty());
		BounceButton picture = null;
		for (Object c : ReflectionHelpers.<List<?>>getField(h.textPanel, "children")) {
			if (c instanceof BounceButton) {
				picture = (BounceButton) c;
			}
		}
		assertEquals(0.4, picture.drawScaleX, 1e-6);
		host.tap((float) picture.x + 5, (float) picture.y + 5);
		assertEquals(1.0, picture.drawScaleX, 0);

		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.frames(1);
		assertEquals(page.get(1), h.helpKey);
		host.tap(40, 40);
		assertTrue(h.listPanel.scrollEnabled);
		host.tap(170, 130);
		assertNotEquals(page, h.pageKeys);
		assertFalse(h.pageKeys.isEmpty());
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
		assertTrue(host.current() instanceof TitleMenuScene);
	}

	/**
	 * Job 12: in the menu's save screen, the D-pad moves off page 1's right column to page 2,
	 * where ENTER acts on nothing until a slot there has focus; its confirm dialog saves the
	 * current message's line to it. The load screen (swiped to page 2, tapped), after its dialog,
	 * puts the scene back at that message; the choice shown when loading goes, and keys take none.
	 */
	@Test
	public void saveToSlotThenLoadResumesAtThatLine() throws Exception {
		ScriptScene s = play();
		String saved = next(s);
		int line = ReflectionHelpers.<Integer>getField(s, "markIndex");
		menuButton(270);
		SaveLoadScene save = (SaveLoadScene) host.current();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.frames(2);
		assertEquals(1, save.currentPage);
		key(KeyEvent.KEYCODE_ENTER);
		assertFalse(save.confirming);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_ENTER);
		assertTrue(save.confirming);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_ENTER);
		host.frames(1);
		assertTrue(SaveData.isSlotActive(6));
		assertFalse(SaveData.isSlotActive(1));
		assertEquals(line, context().getSharedPreferences("TOGABITO", 0).getInt("SLOT_6_INDEX", -1));
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
		assertNotEquals(saved, next(s));
		for (int i = 0; i < 2 && s.uiSprites.isEmpty(); i++) {
			host.tap(480, 300);
			host.frames(30);
		}
		assertFalse(s.uiSprites.isEmpty());

		// The slot's empty picture entry as a restart reads it back: not the literal saved.
		SharedPreferences prefs = context().getSharedPreferences("TOGABITO", 0);
		prefs.edit().remove("SLOT_6_IMG_FACE_1").commit();
		prefs.edit().putString("SLOT_6_IMG_FACE_1", new String("")).commit();
		menuButton(430);
		host.view.onFling(null, null, -2000, 0);
		host.frames(2);
		host.tap(40, 110);
		host.frames(1);
		host.tap(250, 330);
		host.frames(62);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_ENTER);
		host.frames(2);
		assertSame(s, host.current());
		assertEquals(UiState.NORMAL, s.uiState);
		assertEquals(1, s.backlogEntries.size());
		assertTrue(last(s).endsWith(saved));
		assertFalse(last(s).contains("\n\n"));
		assertEquals(line, (int) ReflectionHelpers.<Integer>getField(s, "markIndex"));
	}

	/**
	 * Flags of the three scopes, numbers, nested If/Else, Jump/JumpC, Random and a choice taken
	 * with the keys, whose branch goes on in another script (JumpF).
	 */
	@Test
	public void flagsNumbersBranchesAndJumps() throws Exception {
		ScriptScene s = play("#L(top)", "#FlagSON(5)", "#FlagCON(6)", "#FlagION(7)", "#NumberSet(1,10)",
				"#NumberAdd(1, 5)", "#NumberSub(1,3)", "#CmpN(1)",
				"#If(>=,12)", "#CmpS(5)", "#If(==,0)", "#FlagSON(20)", "#Else()", "#FlagSON(21)", "#EndIf()",
				"#Else()", "#FlagSON(22)", "#EndIf()",
				"#CmpI(8)", "#If(1,1)", "#If(==,0)", "#FlagSON(23)", "#EndIf()", "#FlagSON(24)", "#EndIf()",
				"#CmpC(6)", "#JumpC(1,on)", "#FlagSON(25)", "#L(on)", "#FlagSOFF(5)", "#CmpS(5)",
				"#If(<=,0)", "#FlagION(26)", "#EndIf()", "#Random(1)", "#JumpC(0,pick)", "#FlagSON(27)",
				"#L(pick)", "#Select(2,A,B)", "#JumpC(1,b)", "#FlagSON(28)", "#End()",
				"#L(b)", "#JumpF(chapter_02,chapter_02)");
		assertEquals(12, FlagStore.getNumber(1));
		assertTrue(FlagStore.getFlag(FlagScope.LOCAL, 21));
		assertTrue(FlagStore.getFlag(FlagScope.GLOBAL, 6));
		assertTrue(FlagStore.getFlag(FlagScope.ITEM, 26));
		assertFalse(FlagStore.getFlag(FlagScope.LOCAL, 5));
		for (int f : new int[] {20, 22, 23, 24, 25, 27}) {
			assertFalse("flag " + f, FlagStore.getFlag(FlagScope.LOCAL, f));
		}
		assertFalse(s.scriptRunning);
		assertFalse(s.uiSprites.isEmpty());

		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_ENTER);
		host.frames(2);
		assertEquals(1, s.compareResult);
		assertFalse(FlagStore.getFlag(FlagScope.LOCAL, 28));
		assertEquals("chapter_02", ReflectionHelpers.<ScriptLoader>getField(s, "script").getScriptName());
		assertEquals(1, s.backlogEntries.size());
		assertTrue(s.scriptRunning);
		assertTrue(s.uiSprites.isEmpty());
	}

	/**
	 * Pictures, windows, name plate, sound and effect commands, each recorded for a load to
	 * replay; Wait holds the script; Ret(1) then End goes to the title with the purchase hint.
	 */
	@Test
	public void pictureWindowSoundAndEffectCommands() throws Exception {
		ScriptScene s = play("#L(top)", "#BgColor(255,0,0)", "#ImgBack(2)", "#ImgBust(1,2,100,0)",
				"#ImgBustXY(2,3,200,50,0)", "#ImgFace(1,0,1,3)", "#ImgBustOff(2)", "#MesWin(1)", "#MesType(1)",
				"#MesColor(1)", "#MesName(Ren,2)", "#Bgm(3)", "#Se(1)", "#Vib()",
				"#MesSta()", "hello", "#MesEnd()",
				"#Quake()", "#Flash(1)", "#BgmStop()", "#WipeOut(1)", "#WipeIn(1)", "#Ret(1)", "#End()");
		assertEquals("#ImgBust(1,2,100,0)", SaveData.imgBust[1]);
		assertEquals("#MesName(Ren,2)", SaveData.mesName);
		assertEquals("#BgColor(255,0,0)", SaveData.bgColor);
		Sprite bust = s.bustSprites[1];
		assertEquals(2, s.bustIds[1]);
		assertEquals(100.0, bust.x, 0);
		assertEquals(640.0 - bust.height, bust.y, 0);
		assertEquals(bust.x + ScriptScene.FACE_X[1], s.faceSprites[1].x, 0);
		assertEquals(bust.type + 2, s.mouthSprites[1].type);
		assertEquals(50.0, s.bustSprites[2].y, 0);
		assertFalse(s.bustSprites[2].visible);
		assertTrue(s.speakerSide);
		assertEquals(126.0, s.messageWindow.y, 0);
		assertTrue(s.textWindow.visible);
		assertEquals(ScriptScene.TEXT_COLORS[2], (int) s.nameColor);
		assertTrue(s.secondWindow.visible);
		assertEquals(0.0f, channel((Sprite) s.messageWindow.getChars().get(0), "green"), 0);
		assertTrue(s.settings.bgm3.isPlaying());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertEquals("Ren\nhello\n", last(s));

		host.tap(480, 300);
		host.frames(1);
		List<Class<?>> effects = new ArrayList<Class<?>>();
		for (Object e : s.effects) {
			effects.add(e.getClass());
		}
		assertEquals(asList(ShakeEffect.class, OverlayDelayAction.class, FadeInOverlayAction.class,
				AutoModeTickAction.class), effects);
		assertEquals(0.0f, channel(s.flashEffect, "green"), 0);
		assertFalse(SoundManager.isBgmPlaying());
		assertFalse(s.messageWindow.visible);
		host.frames(30);
		assertEquals(1.0f, s.flashEffect.getAlpha(), 0);
		host.frames(30);
		assertEquals(0.0f, s.flashEffect.getAlpha(), 0);
		host.frames(16);
		assertTrue(host.current() instanceof TitleMenuScene);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("購入"));
	}

	/** Staff, after a message, rolls the credits over the script; after them its End goes to the title. */
	@Test
	public void staffRollsTheCredits() throws Exception {
		play("#L(top)", "#MesSta()", "bye", "#MesEnd()", "#Staff()", "#End()");
		host.tap(480, 300);
		host.frames(17);
		assertTrue(host.current() instanceof CreditScene);
		host.tap(480, 300);
		for (int i = 0; i < 400 && !(host.current() instanceof TitleMenuScene); i++) {
			host.frames(1);
		}
		assertTrue(host.current() instanceof TitleMenuScene);
	}

	/**
	 * MessageBox tags: %co colour, %sp speed, %wt wait, "@n" line breaks (tags left out of the
	 * returned text), and %ho, which hides text only while global flag 41 is set.
	 */
	@Test
	public void messageBoxTags() throws Exception {
		SaveData.messageSpeed = 1;
		ScriptScene s = play("#L(top)");
		MessageBox box = s.messageWindow;
		assertEquals("rw\nxy\n", box.layoutText("%co1r%coe%sp9w@nx%wt3y", false));
		List<?> chars = box.getChars();
		Sprite r = (Sprite) chars.get(0);
		Sprite x = (Sprite) chars.get(2);
		assertEquals(0.0f, channel(r, "green"), 0);
		assertEquals(1.0f, channel((Sprite) chars.get(1), "green"), 0);
		assertEquals(r.y + 35, x.y, 0);
		host.frames(20);
		assertTrue(x.visible);
		assertFalse(((Sprite) chars.get(3)).visible);
		assertTrue(box.isRevealPending());
		assertTrue(box.skipReveal());
		host.frames(1);
		assertTrue(((Sprite) chars.get(3)).visible);
		assertFalse(box.isRevealPending());

		assertEquals("ab\n", box.layoutText("%hosa%hoeb", true));
		FlagStore.setFlag(FlagScope.GLOBAL, 41, true);
		assertEquals("×b\n", box.layoutText("%hosa%hoeb", true));
		assertFalse(box.isRevealPending());
	}
}
